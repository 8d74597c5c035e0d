/*
 * Looks up a hair test record for a scanned code, shows it, and can post selected result fields
 * back to the server. onCreate reads the "code" extra and calls getData. getData posts type "2"
 * and the code to hair/qrCode. When the response's data object parses to a HairTestResult whose
 * type is "2", setView fills the header and inflates one row for each item flagged for view. send
 * reuses the same hairTestResult, posts only the items whose post flag is 1 to hair/detectionHair,
 * and closes the screen after the success dialog.
 */
package com.branolix.poomc.ui.activity.hairtest;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.HairTestResult;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.util.ToastCallBack;
import com.branolix.poomc.widget.RoundImageViewByBitmapShader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_hair_test_result)
public class TestResultActivity extends BaseActivity {
    @ViewInject(R.id.ivHeaderImg)
    private RoundImageViewByBitmapShader mIvHeader;
    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;
    @ViewInject(R.id.tvAddress)
    private TextView tvAddress;
    @ViewInject(R.id.status)
    private TextView status;
    @ViewInject(R.id.circle)
    private TextView circle;
    @ViewInject(R.id.resultlayout)
    LinearLayout rootView;
    @ViewInject(R.id.btnSend)
    private Button btnSend;
    String code;
    /**
     * Set only by getData's response. It is null until that response arrives, and both send and
     * setView read it.
     */
    HairTestResult hairTestResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // setStatusBarColor needs API 21. On newer devices the layout draws behind a transparent
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Expects the "code" extra that ScanTestResultActivity's toNext supplies.
        code = this.getIntent().getExtras().getString("code");
        getData();
    }

    @OnClick(R.id.back)
    private void back(View view){
        finish();
    }

    @OnClick(R.id.btnSend)
    private void send(View view){
        // Covers a click that comes before getData's response, or a record with no result items.
        if(hairTestResult == null || hairTestResult.getData() == null || hairTestResult.getData().size() == 0){
            CommonFuncUtil.getErrorToast(this, "未获取到检测结果");
            return;
        }
        String url = GlobalSet.APP_SERVER_URL + "hair/detectionHair";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        // Only items whose post flag is 1 become parameters, each keyed by the item's key with its
        // value. For example, flags 1, 0, 1 send two parameters.
        for(int i = 0; i < hairTestResult.getData().size(); i++){
            if(hairTestResult.getData().get(i).getPost() == 1){
                params.add(new NetWorkParam(hairTestResult.getData().get(i).getKey(),
                        hairTestResult.getData().get(i).getValue(), false, "", ""));
            }
        }
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                CommonFuncUtil.getSuccessToast(TestResultActivity.this, "提交成功", new ToastCallBack() {
                    @Override
                    public void callback(SweetAlertDialog sweetAlertDialog) {
                        finish();
                    }
                });
            }
        });
    }
    private void getData() {
        String url = GlobalSet.APP_SERVER_URL + "hair/qrCode";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("type","2",false,"",""));
        // Concatenating with "" turns a null code into the text "null" rather than failing.
        params.add(new NetWorkParam("code",code  + "",false,"",""));
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                // A response without a data object shows an error but keeps the screen open.
                if (result.optJSONObject("data") != null) {
                    hairTestResult = JSON.parseObject(result.optJSONObject("data").toString(),HairTestResult.class);
                    // The type must equal the "2" sent in the request. Any other type shows an
                    // error dialog whose callback closes the screen.
                    if(hairTestResult.getType().equals("2")){
                        setView();
                    }else{
                        CommonFuncUtil.getErrorToast(TestResultActivity.this, "错误的二维码", new ToastCallBack() {
                            @Override
                            public void callback(SweetAlertDialog sweetAlertDialog) {
                                finish();
                            }
                        });
                    }
                } else {
                    CommonFuncUtil.getErrorToast(TestResultActivity.this, "未获取到相关信息");
                }
            }
        });
    }
    private void setView(){
        if(hairTestResult == null || hairTestResult.getData() == null){
            return;
        }
        // Assumes getDrug_user is non-null once data is present. The avatar path is appended to
        // the image server base URL.
        mApplication.mBitmapUtils.display(mIvHeader,
                GlobalSet.APP_IMAGE_URL + hairTestResult.getDrug_user().getAvatar_url());

        mTvUserName.setText(hairTestResult.getDrug_user().getDrug_name());
        tvAddress.setText(hairTestResult.getDrug_user().getCommunity_name());
        status.setText(hairTestResult.getDrug_user().getDrug_user_status_text());
        circle.setText(hairTestResult.getDrug_user().getDrug_user_level_text() + "风险");
        // Rows are appended to rootView and never cleared. getData runs only from onCreate, so the
        // rows are added once per instance.
        for(int i = 0; i < hairTestResult.getData().size(); i++){
            if(hairTestResult.getData().get(i).getView() == 1){
                View view = LayoutInflater.from(this).inflate(R.layout.view_hair_test_result, null);
                TextView key = (TextView) view.findViewById(R.id.key);
                TextView value = (TextView) view.findViewById(R.id.value);
                key.setText(hairTestResult.getData().get(i).getName());
                value.setText(hairTestResult.getData().get(i).getValue());
                rootView.addView(view);
            }
        }
        // Only a record status of 2 offers submission. Every other status hides the send button.
        if(hairTestResult.getStatus() == 2){
            btnSend.setVisibility(View.VISIBLE);
        }else{
            btnSend.setVisibility(View.GONE);
        }
    }
}
