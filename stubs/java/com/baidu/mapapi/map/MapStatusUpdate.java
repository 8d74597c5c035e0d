// Stand-in for Baidu map's MapStatusUpdate: a camera move (a zoom below 0 keeps the zoom) (stubs/).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
