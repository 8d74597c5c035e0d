// Stand-in for Baidu's map controller: keeps the overlays, camera and location it is given; the info window's view goes into the MapView (stubs/).
package com.baidu.mapapi.map;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView host;
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status;
    private MyLocationData locationData;
    private View window;
    private OnMarkerClickListener markerListener;

    BaiduMap(MapView host) {
        this.host = host;
    }

    /** The overlays on the map, in the order added (tests read them). */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.newOverlay();
        overlays.add(o);
        return o;
    }

    public void addOverlays(List<OverlayOptions> options) {
        for (OverlayOptions o : options) addOverlay(o);
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow w) {
        hideInfoWindow();
        window = w.view;
        host.addView(window);
    }

    public void hideInfoWindow() {
        if (window != null) host.removeView(window);
        window = null;
    }

    public void setMapStatus(MapStatusUpdate u) {
        // On a first move made by newLatLng there is no zoom to keep, so the stored zoom stays -1,
        // while the SDK's map always starts with a zoom of its own.
        status = new MapStatus(u.target, u.zoom < 0 && status != null ? status.zoom : u.zoom);
    }

    public void animateMapStatus(MapStatusUpdate u) {
        // Moves at once, with no animation, unlike the SDK, which animates the camera.
        setMapStatus(u);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMapType(int type) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerListener = l;
    }

    public void removeMarkerClickListener(OnMarkerClickListener l) {
        if (markerListener == l) markerListener = null;
    }

    /** A tap on marker m, as the renderer reports it (tests call it). */
    public boolean performMarkerClick(Marker m) {
        return markerListener != null && markerListener.onMarkerClick(m);
    }
}
