/*
 * Tells whether location is switched on, judged from two providers.
 */
package com.branolix.poomc.util;

import android.content.Context;
import android.location.LocationManager;

public class GPSUtils {

    /** True when the GPS or the network location provider is on. */
    public static boolean isOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; the result is false only when GPS and network location are
        // both off.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
