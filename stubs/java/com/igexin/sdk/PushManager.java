// Stand-in for Getui's push SDK entry (stubs/): no push server; it keeps the classes the app registers,
// and receiveClientId hands a client id to the registered intent service as the push service would.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    public Class<?> pushService, intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> service) {
        // Only records the class; Getui's real initialize starts its push service.
        pushService = service;
    }

    public void registerPushIntentService(Context context, Class<?> service) {
        intentService = service;
    }

    public void receiveClientId(Context context, String clientId) throws Exception {
        ((GTIntentService) intentService.newInstance()).onReceiveClientId(context, clientId);
    }
}
