// Stand-in for the yixia SDK's FileUtils (stubs/).
package com.yixia.weibo.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    /** A folder of that name in the app's (external if any) cache. */
    public static File getCacheDiskPath(Context context, String dirName) {
        File base = context.getExternalCacheDir();
        File dir = new File(base != null ? base : context.getCacheDir(), dirName);
        dir.mkdirs();
        return dir;
    }

    /** Free space of the external storage in MB. */
    public static double showFileAvailable(Context context) {
        return Environment.getExternalStorageDirectory().getUsableSpace() / 1048576d;
    }
}
