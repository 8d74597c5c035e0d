/*
 * Keeps one last-click record shared by the whole app: view 5 clicked at 0 ms passes, at 800 ms is
 * dropped, and at 1200 ms passes.
 */
package com.branolix.poomc.util;

/** Drops a second click on the same view within a second of the last accepted one. */
public class ButtonUtils {
    private static int lastId;
    private static long lastTime;

    public static boolean isFastDoubleClick(int viewId) {
        long now = System.currentTimeMillis();
        if (viewId == lastId && now - lastTime < 1000) return true;
        lastId = viewId;
        lastTime = now;
        return false;
    }
}
