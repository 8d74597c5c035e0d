// Stand-in for lib_zxing's scanner activity (stubs/): the camera reads nextResult (null = no code could
// be decoded), set beforehand by whoever drives it, and returns it as the library's result extras.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static String nextResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No camera: nextResult returns at once; the library scans camera frames instead.
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        b.putInt(CodeUtils.RESULT_TYPE, nextResult != null ? CodeUtils.RESULT_SUCCESS : CodeUtils.RESULT_FAILED);
        b.putString(CodeUtils.RESULT_STRING, nextResult);
        setResult(RESULT_OK, new Intent().putExtras(b));
        finish();
    }
}
