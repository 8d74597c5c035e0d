// Stand-in for mabeijianxi's recorder settings (stubs/): the stand-in camera records the same whatever is set.
package com.mabeijianxi.smallvideorecord2.model;

public class MediaRecorderConfig {
    /**
     * Every setter ignores its value and build() carries none, unlike the library's config.
     */
    public static class Buidler {
        public Buidler fullScreen(boolean b) { return this; }
        public Buidler smallVideoWidth(int v) { return this; }
        public Buidler smallVideoHeight(int v) { return this; }
        public Buidler recordTimeMax(int ms) { return this; }
        public Buidler recordTimeMin(int ms) { return this; }
        public Buidler maxFrameRate(int v) { return this; }
        public Buidler videoBitrate(int v) { return this; }
        public Buidler captureThumbnailsTime(int v) { return this; }
        public MediaRecorderConfig build() { return new MediaRecorderConfig(); }
    }
}
