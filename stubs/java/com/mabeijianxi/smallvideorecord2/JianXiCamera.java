// Stand-in for mabeijianxi's JianXiCamera setup (stubs/): the cache folder goes to VCamera.
package com.mabeijianxi.smallvideorecord2;

import com.yixia.weibo.sdk.VCamera;

public class JianXiCamera {
    public static void setVideoCachePath(String path) {
        VCamera.setVideoCachePath(path);
    }

    public static void initialize(boolean debug, String logPath) {
    }
}
