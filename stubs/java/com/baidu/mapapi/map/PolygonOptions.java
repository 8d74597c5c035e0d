// Stand-in for Baidu map's PolygonOptions: a filled area (stubs/).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Lacks Baidu's zIndex and visible setters.
 */
public class PolygonOptions extends OverlayOptions {
    public List<LatLng> points;
    public int fillColor;
    public Stroke stroke;

    public PolygonOptions points(List<LatLng> p) {
        points = p;
        return this;
    }

    public PolygonOptions fillColor(int c) {
        fillColor = c;
        return this;
    }

    public PolygonOptions stroke(Stroke s) {
        stroke = s;
        return this;
    }
}
