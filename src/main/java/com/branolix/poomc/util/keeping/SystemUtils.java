/*
 * Checks whether a process with the given name appears among the running app processes that the
 * activity manager reports.
 */
package com.branolix.poomc.util.keeping;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {
    /**
     * 判断指定名称的进程是否正在运行
     */
    public static boolean isAPPALive(Context context, String pkgname) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only an exact name match counts, and pkgname must be non-null because equals is
            // called on it.
            if (pkgname.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }
}
