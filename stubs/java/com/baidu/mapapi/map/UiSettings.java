// Stand-in for Baidu map's gesture settings: nothing to render, so it only accepts them (stubs/).
package com.baidu.mapapi.map;

public class UiSettings {
    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
