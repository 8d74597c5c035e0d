// Stand-in for Baidu search's GeoCodeResult: the stand-in GeoCoder only reverse-geocodes, so none is made (stubs/).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private LatLng location;

    public LatLng getLocation() {
        return location;
    }
}
