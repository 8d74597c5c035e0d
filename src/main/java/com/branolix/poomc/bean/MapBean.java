/*
 * Holds map position data as a center string and a list of strings, neither of them parsed. The
 * sample above shows that center_lng_lat may be null.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;
import java.util.List;

public class MapBean implements Serializable {
    /**
     * center_lng_lat : null
     * map_lng_lat : ["e",""]
     */

    private String center_lng_lat;
    /**
     * The getter returns this list itself, not a copy.
     */
    private List<String> map_lng_lat;

    public List<String> getMap_lng_lat() {
        return map_lng_lat;
    }

    public void setMap_lng_lat(List<String> map_lng_lat) {
        this.map_lng_lat = map_lng_lat;
    }

    public String getCenter_lng_lat() {
        return center_lng_lat;
    }

    public void setCenter_lng_lat(String center_lng_lat) {
        this.center_lng_lat = center_lng_lat;
    }

}
