// Stand-in for Baidu's geocoding service (outside): answers a reverse geocode with GeoCoder.address at the asked point, on the main thread (stubs/).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
    /** The address the service answers with (tests may set it). */
    public static String address = "湖北省武汉市";

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        listener = l;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption o) {
        ReverseGeoCodeResult r = new ReverseGeoCodeResult(o.location, address);
        main.post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(r);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
