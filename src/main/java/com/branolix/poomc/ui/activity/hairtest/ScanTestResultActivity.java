/*
 * Scans a QR code and hands the decoded text to the hair test result screen. Clicking either scan
 * control starts CaptureActivity and waits for its result under SCAN_CODE. onActivityResult reads
 * the outcome bundle and stores the decoded string in qrcode_str. toNext then passes that string
 * as the "code" extra to TestResultActivity. Empty decoded text or a failed parse shows an error
 * message instead of moving on.
 */
package com.branolix.poomc.ui.activity.hairtest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.widget.TitleBarView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

@ContentView(R.layout.activity_scan_qrcode)
public class ScanTestResultActivity extends BaseActivity {
    @ViewInject(R.id.tip)
    TextView tip;
    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;
    /**
     * Holds the last decoded text, which toNext reads, so it must be set before toNext runs.
     */
    String qrcode_str = "";
    private final int SCAN_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        tip.setText("请扫描检测结果二维码");
        titleBarView.setText("检测结果");
    }

    @OnClick({R.id.zbar, R.id.btnScan})
    private void scan(View view) {
        startActivityForResult(new Intent(ScanTestResultActivity.this, CaptureActivity.class), SCAN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or a null Intent, are ignored. Extras missing from the
        // Intent also return without any message.
        if(requestCode == SCAN_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // A result type that is neither success nor failure falls through both branches and
            // shows nothing.
            if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                qrcode_str = bundle.getString(CodeUtils.RESULT_STRING);
                // A successful decode that yields null or empty text stops here, so
                // TestResultActivity is never opened with an empty code.
                if (TextUtils.isEmpty(qrcode_str)) {
                    CommonFuncUtil.getErrorToast(this, "未获取到二维码信息");
                    return;
                }
                toNext();
            } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                Toast.makeText(ScanTestResultActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void toNext(){
        // The key "code" must match the key TestResultActivity reads in onCreate.
        Bundle bundle = new Bundle();
        bundle.putString("code", qrcode_str);
        CommonFuncUtil.goNextActivityWithArgs(this, TestResultActivity.class, bundle, false);
    }
}
