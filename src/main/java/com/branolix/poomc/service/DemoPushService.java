/*
 * Has no behaviour of its own: onBind returns null, so no client can bind to it.
 */
package com.branolix.poomc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push SDK's service, handed to PushManager.initialize. */
public class DemoPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
