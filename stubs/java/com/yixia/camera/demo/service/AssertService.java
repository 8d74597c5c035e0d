// Stand-in for the yixia camera demo's AssertService (stubs/): it unpacked the SDK's assets; nothing to do here.
package com.yixia.camera.demo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AssertService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
