/*
 * Opens the scanner for the evidence bag QR code and hands the decoded text to SampleInfoActivity.
 * A tap on either scan view starts CaptureActivity for a result, and onActivityResult checks the
 * result type before moving on.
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
public class ScanSampleActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;
    @ViewInject(R.id.tip)
    TextView tip;
    String qrcode_str = "";
    private final int SCAN_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        tip.setText("请扫描证物袋二维码");
        titleBarView.setText("扫码查询");
    }

    @OnClick({R.id.btnScan, R.id.zbar})
    private void scan(View view) {
        Intent intent = new Intent(ScanSampleActivity.this, CaptureActivity.class);
        startActivityForResult(intent, SCAN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                    qrcode_str = bundle.getString(CodeUtils.RESULT_STRING);
                    if(TextUtils.isEmpty(qrcode_str)){
                        CommonFuncUtil.getErrorToast(this,"未获取到二维码信息");
                    }else{
                        toNext();
                    }
                } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                    Toast.makeText(ScanSampleActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Passes the scanned text as the "code" extra, which SampleInfoActivity reads in onCreate.
     */
    private void toNext() {
        Bundle bundle = new Bundle();
        bundle.putString("code", qrcode_str);
        CommonFuncUtil.goNextActivityWithArgs(this, SampleInfoActivity.class, bundle, false);
    }
}
