// Stand-in for Baidu search's ReverseGeoCodeOption: the point to look up (stubs/).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;

    public ReverseGeoCodeOption location(LatLng l) {
        location = l;
        return this;
    }

    public ReverseGeoCodeOption newVersion(int v) {
        return this;
    }
}
