// Stand-in for Baidu map's PolylineOptions: a line through points (stubs/).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Lacks Baidu's dottedLine, zIndex and other options.
 */
public class PolylineOptions extends OverlayOptions {
    public int width, color;
    public List<LatLng> points;

    public PolylineOptions width(int w) {
        width = w;
        return this;
    }

    public PolylineOptions color(int c) {
        color = c;
        return this;
    }

    public PolylineOptions points(List<LatLng> p) {
        points = p;
        return this;
    }
}
