/*
 * Lets a worker bind a scanned QR code to one user and then moves on to hair-sample entry.
 * onCreate reads the user id from the intent, and getData loads that user's profile into the
 * header views. The scan button opens the zxing CaptureActivity; onActivityResult stores the
 * decoded text in qrcode_str and swaps the prompt view for the scanned view. send posts the user
 * id and the code, and on a reply carrying a data object opens HairSampleActivity with the
 * returned hair_work_id and the user's name. send relies on a successful scan and on mDrugUserBean
 * having been filled by getData.
 */
package com.branolix.poomc.ui.activity.hairtest;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.DrugUserBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.util.ToastCallBack;
import com.branolix.poomc.widget.RoundImageViewByBitmapShader;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_bind_qrcode)
public class BindQrCodeActivity extends BaseActivity {

    @ViewInject(R.id.view_scan)
    private View viewScan;
    @ViewInject(R.id.view_scan_ok)
    private View viewScanOk;
    @ViewInject(R.id.circle)
    private TextView circle;
    @ViewInject(R.id.status)
    private TextView status;
    @ViewInject(R.id.ivHeaderImg)
    private RoundImageViewByBitmapShader mIvHeader;                                 //头像
    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;
    @ViewInject(R.id.tvAddress)
    private TextView tvAddress;
    /**
     * User id from the launching intent's userid extra, 0 when absent; sent to both readUser and
     * userBinding.
     */
    int userID;
    /**
     * Request code that onActivityResult matches to pick out the scan result.
     */
    private final int SCAN_CODE = 0x01; // 扫描二维码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);
        // From Lollipop on, content is laid out under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
        // getExtras() is used directly, so the launching intent must carry extras.
        userID = getIntent().getExtras().getInt("userid", 0);
        getData();
    }

    @OnClick(R.id.ivBarCommonBack)
    private void back(View view) {
        finish();
    }

    @OnClick(R.id.tvBarCommonFunction3)
    private void scan(View view) {
        Intent intent = new Intent(BindQrCodeActivity.this, CaptureActivity.class);
        startActivityForResult(intent, SCAN_CODE);
    }

    @OnClick(R.id.tvNext)
    private void send(View view) {
        // qrcode_str starts empty and is set only by a successful scan, so pressing next before
        // scanning stops here.
        if (TextUtils.isEmpty(qrcode_str)) {
            CommonFuncUtil.getErrorToast(this, "未获取到二维码信息");
            return;
        }
        String address = GlobalSet.APP_SERVER_URL + "app.member/userBinding";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("drug_user_id", userID + "", false, "", ""));
        params.add(new NetWorkParam("code", qrcode_str + "", false, "", ""));
        Net.post(this, address, params, new NetCallBack() {
            @Override
            public void excute(JSONObject data) {
                if (data.optJSONObject("data") != null) {
                    // The returned hair_work_id becomes the id that HairSampleActivity sends with
                    // the sample form.
                    int id = data.optJSONObject("data").optInt("hair_work_id");
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    // The name comes from the profile that getData loaded.
                    bundle.putString("name", mDrugUserBean.getDrug_name());
                    CommonFuncUtil.goNextActivityWithArgs(BindQrCodeActivity.this, HairSampleActivity.class, bundle, false);
                } else {
                    CommonFuncUtil.getErrorToast(BindQrCodeActivity.this, "未获取到相关信息");
                }
            }
        });
    }

    private void getData() {
        String address = GlobalSet.APP_SERVER_URL + "app.member/readUser";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("id", userID + "", false, "", ""));
        Net.post(this, address, params, new NetCallBack() {
            @Override
            public void excute(JSONObject data) {
                // optString gives an empty string when data is missing, and stripping square
                // brackets turns an empty array reply [] into an empty string too, so both lead to
                // the not-found branch.
                String strData = data.optString("data");
                String withoutBrackets = strData.replaceAll("\\[", "").replaceAll("\\]", "");
                if (!TextUtils.isEmpty(withoutBrackets)) {
                    // The string is parsed as received, brackets included.
                    mDrugUserBean = JSON.parseObject(strData, DrugUserBean.class);
                    bindDataToUI();
                } else {
                    CommonFuncUtil.getErrorToast(BindQrCodeActivity.this, "未查询到该人员", new ToastCallBack() {
                        @Override
                        public void callback(SweetAlertDialog sweetAlertDialog) {
                            // Closing the dialog ends the screen, since there is no user to bind.
                            finish();
                        }
                    });
                }

            }
        });
    }

    /**
     * Holds the decoded QR text; it stays empty until a scan succeeds.
     */
    private String qrcode_str = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == SCAN_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // Success stores the code and switches to the scanned view; failure only shows a toast
            // and keeps any earlier code.
            if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                qrcode_str = bundle.getString(CodeUtils.RESULT_STRING);
                viewScan.setVisibility(View.GONE);
                viewScanOk.setVisibility(View.VISIBLE);
            } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                Toast.makeText(BindQrCodeActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Null until getData's reply parses a profile.
     */
    DrugUserBean mDrugUserBean;

    private void bindDataToUI() {
        if (mDrugUserBean != null) {
            // The avatar path from the profile is appended to the image base URL.
            PoomcApplication.mBitmapUtils.display(mIvHeader,
                    GlobalSet.APP_IMAGE_URL + mDrugUserBean.getAvatar_url());
            mTvUserName.setText(mDrugUserBean.getDrug_name());
            // A missing community leaves the address blank.
            tvAddress.setText(mDrugUserBean.getCommunity() == null ? "" : mDrugUserBean.getCommunity().getName());
            status.setText(mDrugUserBean.getDrug_user_status_text());
            // Without a cycle the label is hidden; a cycle of 3 shows as 第3期.
            if (mDrugUserBean.getCycle() == null) {
                circle.setVisibility(View.GONE);
            } else {
                circle.setText("第" + mDrugUserBean.getCycle() + "期");
            }
        }
    }

}
