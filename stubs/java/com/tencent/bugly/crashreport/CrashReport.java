// Stand-in for Tencent Bugly's CrashReport (stubs/): no crash upload. The served aar exits the JVM on an uncaught background exception.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /**
     * Does nothing; Bugly starts crash reporting here.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
