/*
 * Shows the login screen, sends the typed account and password to the server as one RSA-encrypted,
 * Base64-encoded JSON field, and copies the reply into the shared application object. onCreate
 * marks the user logged out and prefills the account field from the application, and onResume asks
 * the server whether registration is open and shows or hides the register link. A login tap checks
 * the input and the network, encrypts, and posts. The callback runs loadDataToApplication, which
 * stores the token, profile fields and feature flags, then opens either the main screen or, for a
 * weak password that must be changed, the password screen.
 */
package com.branolix.poomc.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.util.ACache;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.util.NetUtils;
import com.branolix.poomc.util.ToastCallBack;
import com.branolix.poomc.util.encrypt.RSAUtil;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;

/**
 * The layout comes from this annotation, and the view fields below are filled by ViewUtils.inject
 * in onCreate, so they stay null until that call.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.btnLogin)
    private Button mBtnLogin;
    @ViewInject(R.id.edtTxtAcc)
    private EditText mEdtTxtAcc;
    @ViewInject(R.id.edtTxtPwd)
    private EditText mEdtTxtPwd;
    @ViewInject(R.id.version)
    private TextView tvVersion;

    /**
     * Account and password as trimmed at the last login tap; initView first loads the account from
     * the application. loadDataToApplication copies both into the application when the reply
     * arrives.
     */
    private String mAcc;
    private String mPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initView, which writes to the injected account field and register link.
        ViewUtils.inject(this);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//布局从状态栏开始
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Opening this screen clears the logged-in flag; only a login reply sets it again, in
        // loadDataToApplication.
        mApplication.setLogin(false);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检查注册状态
        checkRegister();
    }

    @Override
    public void initView() {
        super.initView();

        // Only the account is prefilled; the password field starts empty.
        mAcc = mApplication.getAcc();

        mEdtTxtAcc.setText(mAcc);

        // The view named version is the register link. Clicking it calls goRegister.
        tvVersion.setText(Html.fromHtml("还没有账号？<font color='#3DAFFF'>现在注册</font>"));
    }

    @OnClick(R.id.btnLogin)
    public void onLoginClick(View v) {
        /**
         * 这里可以判断以下账号是否为空
         */
        mAcc = mEdtTxtAcc.getText().toString().trim();
        mPwd = mEdtTxtPwd.getText().toString().trim();

        // TextUtils.isEmpty counts null and "" as empty, and because of the trim above, input made
        // only of spaces is rejected too.
        if (TextUtils.isEmpty(mAcc) || TextUtils.isEmpty(mPwd)) {
            CommonFuncUtil.getToast(LoginActivity.this, "账号密码不能为空");

            return;
        }
        if (!NetUtils.checkNetworkInfo(LoginActivity.this)) {
            // 无网络
            CommonFuncUtil.getToast(LoginActivity.this, GlobalSet.NetError);
            return;
        }

        // JSONObject.quote adds the surrounding quotes and escapes special characters, so account
        // abc and password x"y give {"username":"abc","password":"x\"y"}.
        String credentials = String.format("{\"username\":%1$s,\"password\":%2$s}", JSONObject.quote(mAcc), JSONObject.quote(mPwd));
        String rsaStr = "";

        try {
        	rsaStr = encrypt(credentials);
        } catch (Exception e) {
            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();

            e.printStackTrace();
        }

        doLogin(rsaStr);
    }

    @OnClick(R.id.version)
    public void goRegister(View v) {
        CommonFuncUtil.goNextActivityWithNoArgs(LoginActivity.this, RegisterActivity.class, false);
    }

    /**
     * Posts the encrypted credentials with the app id, the cached client id and a fixed system
     * code, and chooses the next screen from the reply.
     */
    private void doLogin(String rsaStr) {
        final String url = GlobalSet.APP_SERVER_URL + "app.passport/login";

        // A missing cached client_id is replaced by "", so the registrationID field is sent on
        // every request.
        String clientId = ACache.get(this).getAsString("client_id");

        if (clientId == null) {
            clientId = "";
        }

        List<NetWorkParam> params = new ArrayList<>();

        params.add(new NetWorkParam("type", GlobalSet.APP_ID, false, "", ""));
        params.add(new NetWorkParam("user", rsaStr, false, "", ""));
        params.add(new NetWorkParam("registrationID", clientId, false, "", ""));
        params.add(new NetWorkParam("operate_system", "2", false, "", ""));

        Net.post(LoginActivity.this, url, params, new NetCallBack() {
            @Override
            public void excute(org.json.JSONObject jsonObject) {
                // Runs before any checks below, so the login flag is already true here. optString
                // returns the data object as JSON text, which loadDataToApplication parses again.
                loadDataToApplication(mApplication, jsonObject.optString("data"));

                // If data or data.user is missing, no screen is opened and the user stays on this
                // screen.
                if (jsonObject.optJSONObject("data") != null && jsonObject.optJSONObject("data").optJSONObject("user") != null) {
                    String isForceUpPwd = jsonObject.optJSONObject("data").optJSONObject("user").optString("force_password");

                    // Only force_password "1" together with passwordStrong 0 clears the login flag
                    // and leads to the password screen. For example, "1" with passwordStrong 1, or
                    // force_password "0", both open the main screen.
                    if (!TextUtils.isEmpty(isForceUpPwd) && isForceUpPwd.equals("1")) {
                    	// 0 密码不符合规范需要进行修改密码
                        if (jsonObject.optJSONObject("data").optInt("passwordStrong") == 0) {
                            mApplication.setLogin(false);

                            CommonFuncUtil.getWarnToast(LoginActivity.this, "密码强度低，请修改密码", new ToastCallBack() {
                                @Override
                                public void callback(SweetAlertDialog sweetAlertDialog) {
                                    // fromLogin 1 lets the password screen know it was reached
                                    // from a weak-password login.
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("fromLogin", 1);

                                    CommonFuncUtil.goNextActivityWithArgs(LoginActivity.this, UpdatePwdActivity.class, bundle, false);
                                }
                            });
                        } else {
                            CommonFuncUtil.goNextActivityWithNoArgs(LoginActivity.this, MainActivity.class, true);
                        }
                    } else {
                        CommonFuncUtil.goNextActivityWithNoArgs(LoginActivity.this, MainActivity.class, true);
                    }
                }
            }
        });

    }

    /**
     * 获取注册状态
     */
    private void checkRegister() {
        final String url = GlobalSet.APP_SERVER_URL + "app.passport/systemInit";

        Net.post(LoginActivity.this, url, null, new NetCallBack() {
            @Override
            public void excute(org.json.JSONObject jsonObject) {
                // The register value under data decides the link; a missing value reads as 0 and
                // hides it.
                int isShow = jsonObject.optJSONObject("data").optInt("register");

                showReg(isShow);
            }
        });
    }

    private void showReg(int isShow) {
        // 0 hides the link with GONE, which also removes its space from the layout; any other
        // value shows it.
        if (isShow == 0) {  //0 不注册    1 注册
            tvVersion.setVisibility(View.GONE);
        } else {
            tvVersion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * RSA-encrypts the JSON credentials with the public key built from GlobalSet.APP_SECRET, then
     * Base64-encodes them for the "user" form field. String.getBytes uses the platform default
     * charset. Base64.DEFAULT ends its output with a line break and splits long output across
     * lines.
     */
    private String encrypt(String content) throws Exception {
    	//获取公钥
    	PublicKey publicKey = RSAUtil.getPublicKey(GlobalSet.APP_SECRET);
    	//加密
    	byte[] encryptByte = RSAUtil.encrypt(publicKey, content.getBytes());
    	//加密后的数据用base64编码
    	String afterencrypt = Base64.encodeToString(encryptByte, Base64.DEFAULT);
    	System.out.println("加密后："+ afterencrypt);

        return afterencrypt;
    }

    /**
     * Fills the application from the login data: token, account, password, profile fields, then
     * permission flags from the comma-separated rules and roles strings. getString throws
     * JSONException when token is missing; the catch then leaves the login flag true and the
     * remaining fields unset.
     */
    private void loadDataToApplication(PoomcApplication application, String data) {
        application.setLogin(true);

        try {
            JSONObject jsonObject = new JSONObject(data);

            application.setToken(jsonObject.getString("token"));
            application.setAcc(mAcc);
            application.setPwd(mPwd);
            application.setmIsPolice(jsonObject.optJSONObject("user").optInt("ispolice", 0));
            application.setUserID(jsonObject.optJSONObject("user").optInt("id", 0));
            application.setUserName(jsonObject.optJSONObject("user").optString("username"));   //存放用户名
            application.setRealName(jsonObject.optJSONObject("user").optString("name"));  //存放真实姓名
            application.setCommunity(jsonObject.optJSONObject("user").optString("community"));

            // Must be set before the rules check further down, which reads it back through
            // getmFuncIsSign.
            application.setmFuncIsSign(jsonObject.optJSONObject("user").optInt("is_sign"));

            application.setmIsTask(jsonObject.optJSONObject("user").optInt("is_task"));

            application.setmTalkUse(jsonObject.optJSONObject("user").optInt("is_talk_use"));

            application.setmIsEnclosure(jsonObject.optJSONObject("user").optInt("is_enclosure"));

            application.setCommunityId(jsonObject.optJSONObject("user").optInt("community_id"));
            application.setCommunityIds(jsonObject.optJSONObject("user").optString("community_ids"));

            application.setIsTianmen(jsonObject.optJSONObject("user").optInt("is_tianmen"));  // 存放是否显示天门项目

            // Group, role and mobile are read from the top level of data, not from the user
            // object.
            application.setGroupID(jsonObject.optInt("group"));

            application.setRoleID(jsonObject.optString("role"));  //roleId.

            application.setMobile(jsonObject.optString("mobile"));

            // rules is a comma-separated list of integer ids; a missing value becomes "" before
            // the split.
            String[] jurisdictionList = jsonObject.optJSONObject("user").optString("rules").split(",");

            List<Integer> jurisdictionInt = new ArrayList<>();

            if (jurisdictionList == null || jurisdictionList.length == 0) {
                application.setmIsUran(0);
                application.setmIsInteraction(0);
                application.setmIsLeave(0);
                application.setmIsRisk(0);
                application.setmIsSign(0);

                return;
            }

            // 把数组转换为list集合
            for (int i = 0; i < jurisdictionList.length; i++) {
                if (!TextUtils.isEmpty(jurisdictionList[i])) {
                    jurisdictionInt.add(Integer.valueOf(jurisdictionList[i]));
                }
            }

            // Each flag is 1 or 0 from the ids present. For example, rules "12,13" with is_sign 1
            // gives Sign 1 and Interaction 1, and Uran, Leave and Risk 0.
            if (jurisdictionInt.contains(11) || jurisdictionInt.contains(34)) {
                application.setmIsUran(1);
            } else {
                application.setmIsUran(0);
            }

            if (jurisdictionInt.contains(12) && application.getmFuncIsSign() == 1) {
                application.setmIsSign(1);
            } else {
                application.setmIsSign(0);
            }

            if (jurisdictionInt.contains(13)) {
                application.setmIsInteraction(1);
            } else {
                application.setmIsInteraction(0);
            }

            if (jurisdictionInt.contains(16)) {
                application.setmIsLeave(1);
            } else {
                application.setmIsLeave(0);
            }

            if (jurisdictionInt.contains(17) || jurisdictionInt.contains(74)) {
                application.setmIsRisk(1);
            } else {
                application.setmIsRisk(0);
            }

            // roles is another comma-separated id list; an empty value sets HasGetOut to 0 without
            // parsing.
            String roleIdsStr = jsonObject.optJSONObject("user").optString("roles");

            if (!TextUtils.isEmpty(roleIdsStr)) {
                String[] roleList = roleIdsStr.split(",");
                List<Integer> roleInt = new ArrayList<>();

                // 把数组转换为list集合
                for (int i = 0; i < roleList.length; i++) {
                    roleInt.add(Integer.parseInt(roleList[i]));
                }

                // Any one of ids 1, 6, 11, 14 or 15 gives HasGetOut 1.
                if (roleInt.contains(1) || roleInt.contains(6) || roleInt.contains(11) || roleInt.contains(14) || roleInt.contains(15)) {
                    application.setmHasGetOut(1);
                } else {
                    application.setmHasGetOut(0);
                }
            } else {
                application.setmHasGetOut(0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
