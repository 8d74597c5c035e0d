// Stand-in for the yixia VCamera SDK (stubs/): just the video cache folder (set through JianXiCamera).
package com.yixia.weibo.sdk;

public class VCamera {
    private static String videoCachePath;

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }
}
