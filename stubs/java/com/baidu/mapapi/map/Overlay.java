// Stand-in for Baidu map's Overlay: what one OverlayOptions drew (stubs/).
package com.baidu.mapapi.map;

public class Overlay {
    /** The options it was drawn from (tests read them). */
    public final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
