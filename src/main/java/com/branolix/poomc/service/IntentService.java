package com.branolix.poomc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Receives the push SDK's events, registered by PoomcApplication. */
public class IntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
