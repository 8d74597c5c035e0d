// Stand-in for Baidu location SDK's client (stubs/): on start() the device reports the position set by
// setPosition (default Wuhan), as a fix of the type set by setLocType (default GPS), once to its
// listeners, on the main thread, unless stopped first.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static double latitude = 30.5928, longitude = 114.3055;
    private static String address = "湖北省武汉市江岸区";
    private static int locType = BDLocation.TypeGpsLocation;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean started;

    public static void setPosition(double lat, double lng, String addr) {
        latitude = lat;
        longitude = lng;
        address = addr;
    }

    /** The type of the fixes reported from now on; any other than GPS is taken as an error type and, as in the SDK, reports no position (4.9E-324). */
    public static void setLocType(int type) {
        locType = type;
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener l) {
        listeners.add(l);
    }

    public void unRegisterLocationListener(BDLocationListener l) {
        listeners.remove(l);
    }

    /**
     * Options are ignored here, so fixes come once per start(); the SDK applies them, and a scan
     * span of 1000 ms or more makes it report repeatedly.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation loc = locType == BDLocation.TypeGpsLocation ? new BDLocation(latitude, longitude, address, locType)
                : new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, locType);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDLocationListener l : listeners) {
                if (started) l.onReceiveLocation(loc);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
