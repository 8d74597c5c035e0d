/*
 * When the push SDK reports this device's client id, stores it in the app's ACache under
 * "client_id", replacing any earlier value.
 */
package com.branolix.poomc.service;

import android.content.Context;

import com.branolix.poomc.util.ACache;
import com.igexin.sdk.GTIntentService;

/** Receives the push SDK's events, registered by PoomcApplication; LoginActivity sends the client id. */
public class IntentService extends GTIntentService {
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        ACache.get(context).put("client_id", clientid);
    }
}
