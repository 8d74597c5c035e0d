/*
 * Shows the account screen: a header image, the community and real name, rows for changing the
 * password and checking for updates, a QR scan entry and logout. onCreate draws under a
 * transparent status bar, fills the two rows, then requests the member info. When that response
 * arrives, bindDataToUI fills the names from the application object. The update check builds a
 * fresh UpdateVersion with the installed version code and a callback that either toasts the
 * outcome or starts the download.
 */
package com.branolix.poomc.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.AppVersion;
import com.branolix.poomc.bean.ControllerUserInfo;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.util.UpdateVersion;
import com.branolix.poomc.widget.CircleImageView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONObject;

@ContentView(R.layout.activity_personal)
public class PersonalActivity extends BaseActivity {

    @ViewInject(R.id.layout1)
    private LinearLayout mLayout1;                                  //修改密码
    @ViewInject(R.id.layout3)
    private LinearLayout mLayout3;                                  //检查更新
    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;                                   //用户名
    @ViewInject(R.id.tvSecretaryName)
    private TextView mTvSecretaryName;                              //党组书记姓名
    @ViewInject(R.id.ivHeaderImg)
    private CircleImageView mIvHeader;                              //头像

    private UpdateVersion.DownCallBack mDownCallBack;
    private UpdateVersion mUpdateVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        //修改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        initView();
        getOwnerInfo();
    }

    @Override
    public void initView() {
        super.initView();
        // Both rows reuse the same item layout. Only the update row shows the version text, "V"
        // followed by the installed version name.
        initLayout(mLayout1, "修改密码", false, R.drawable.icon_reset_psd);
        initLayout(mLayout3, "检查更新", true, R.drawable.icon_check_new);
    }

    @OnClick(R.id.ivBack)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.layout1)
    public void onLayout1Click(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(this, UpdatePwdActivity.class, false);
    }

    /**
     * This is the request code for the scanner; onActivityResult checks for it.
     */
    private final int SCAN_CODE = 1;

    @OnClick(R.id.layout0)
    private void onScanClick(View view) {
        Intent intent = new Intent(PersonalActivity.this, CaptureActivity.class);
        startActivityForResult(intent, SCAN_CODE);
    }

    @OnClick(R.id.layout3)
    public void onLayout3Click(View view) {
        AppVersion curVer = CommonFuncUtil.getVersion(PersonalActivity.this);
        initcallback();
        // initcallback has to run first because the callback goes into the constructor. State 1
        // later calls downLoadApk2 on the instance stored by this line.
        mUpdateVersion = new UpdateVersion(PersonalActivity.this, curVer.getVersionCode(), mDownCallBack);
        mUpdateVersion.checkVersion(GlobalSet.APP_DOWNLOAD_URL);
    }

    @OnClick(R.id.btnLogout)
    public void onLogoutClick(View view) {
        // The login flag is cleared and all activities are closed before login opens, so back
        // cannot return into the session. The chat service (and its socket) belongs to this account.
        mApplication.setLogin(false);
        stopService(new Intent(this, com.branolix.poomc.im.JWebSocketClientService.class));
        removeALLActivity();
        CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, false);
    }

    private void getOwnerInfo() {
        String url = GlobalSet.APP_SERVER_URL + "app.member/getMemberInfo";
        Net.get(this, url, null, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {
                String json = response.optString("data");
                ControllerUserInfo controllerUserInfo = JSON.parseObject(json, ControllerUserInfo.class);
                bindDataToUI(controllerUserInfo);
            }
        });
    }

    private void initLayout(LinearLayout itemView, String itemName, boolean isCheck, int iconId) {
        ImageView llFuncItem = (ImageView) itemView.findViewById(R.id.llFuncItem);
        TextView tvFuncName = (TextView) itemView.findViewById(R.id.tvFuncName);
        TextView tvVersion = (TextView) itemView.findViewById(R.id.tvVersion);
        llFuncItem.setBackgroundResource(iconId);
        // Set on every row; the isCheck flag alone decides whether it is visible.
        tvVersion.setText("V" + CommonFuncUtil.getVersion(this).getVersionName());
        if (isCheck) {
            tvVersion.setVisibility(View.VISIBLE);
        } else {
            tvVersion.setVisibility(View.GONE);
        }
        tvFuncName.setText(itemName);
    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) {
        super.onActivityResult(request_code, result_code, data);
        // Only results for SCAN_CODE are read, and nothing happens when there is no data or no
        // extras. result_type 1 shows the decoded text, 2 shows a failure message, and any other
        // value is ignored.
        if (request_code == SCAN_CODE) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                Toast.makeText(this, "解析结果:" + bundle.getString("result_string"), Toast.LENGTH_LONG).show();
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void bindDataToUI(ControllerUserInfo controllerUserInfo) {
        // The header is always the bundled default image, and both names come from the application
        // object.
        mIvHeader.setImageResource(R.mipmap.img_header);
        mTvUserName.setText(mApplication.getCommunity());
        mTvSecretaryName.setText(mApplication.getRealName());
    }

    /**
     * Builds a new callback on each update check. Only state 1 does more than show a toast, and
     * unknown states are ignored.
     */
    protected void initcallback() {
        mDownCallBack = new UpdateVersion.DownCallBack() {

            @Override
            public void onDownCallBack(int down_state, Object obj) {
                switch (down_state) {
                    case 0: {// 当前已经是最新版
                        CommonFuncUtil.getToast(PersonalActivity.this, "当前已经是最新版 !");
                        break;
                    }
                    case 1: {// 需要从服务器端下载新版本apk
                        mUpdateVersion.downLoadApk2();
                        break;
                    }
                    case 2: {// 获取服务器端软件更新信息失败
                        CommonFuncUtil.getToast(PersonalActivity.this, "获取服务器更新信息失败 !");
                        break;
                    }
                    case 3: {// sdcard不可用
                        CommonFuncUtil.getToast(PersonalActivity.this, "sdcard不可用 !");
                        break;
                    }
                    case 4: {// 下载apk失败
                        CommonFuncUtil.getToast(PersonalActivity.this, "下载apk失败 !");
                        break;
                    }
                    default : {
                        break;
                    }
                }
            }
        };
    }
}
