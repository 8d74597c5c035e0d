// Stand-in for lib_zxing's setup (stubs/): the stand-in scanner needs no display metrics.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
    }
}
