// Stand-in for Baidu map's MapStatusUpdateFactory (stubs/).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Only two of Baidu's factory methods.
 */
public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus s) {
        return new MapStatusUpdate(s.target, s.zoom);
    }

    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(target, -1);
    }
}
