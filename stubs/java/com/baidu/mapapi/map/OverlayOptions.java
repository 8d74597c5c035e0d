// Stand-in for Baidu map's OverlayOptions: the description an overlay is drawn from (stubs/).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    Overlay newOverlay() {
        return new Overlay(this);
    }
}
