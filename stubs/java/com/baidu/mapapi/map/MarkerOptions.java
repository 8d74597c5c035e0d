// Stand-in for Baidu map's MarkerOptions: position, icon and extra data of a marker (stubs/).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    public LatLng position;
    public BitmapDescriptor icon;
    public Bundle extraInfo;

    public MarkerOptions position(LatLng p) {
        position = p;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor d) {
        icon = d;
        return this;
    }

    /**
     * Ignored here; the SDK places the icon by this anchor point.
     */
    public MarkerOptions anchor(float x, float y) {
        return this;
    }

    public MarkerOptions extraInfo(Bundle b) {
        extraInfo = b;
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Marker(this);
    }
}
