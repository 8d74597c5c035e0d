/*
 * Changes the signed-in user's password. Submit checks, in order, that the old and new passwords
 * are non-empty after trimming, that the new one was typed the same twice, and that it is strong
 * enough; it stops with a toast at the first failure. Only then is updatePwd posted. On success
 * the user is marked logged out, every activity is closed and the login screen opens.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.TitleBarView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改密码. A changed password is used from the next login on, so the user logs in again.
 */
@ContentView(R.layout.activity_update_pwd)
public class UpdatePwdActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titlebar;
    @ViewInject(R.id.oldPwd)
    private EditText etOld;
    @ViewInject(R.id.newPwd)
    private EditText etNew;
    @ViewInject(R.id.newPwd2)
    private EditText etNew2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titlebar.setText("修改密码");
    }

    @OnClick(R.id.btnSubmit)
    public void onSubmitClick(View v) {
        String oldPwd = etOld.getText().toString().trim();
        String newPwd = etNew.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            CommonFuncUtil.getToast(this, "密码不能为空");
            return;
        }
        if (!newPwd.equals(etNew2.getText().toString().trim())) {
            CommonFuncUtil.getToast(this, "两次密码输入不一致");
            return;
        }
        // Requires at least 8 characters with at least one ASCII letter and one digit: "abcd1234"
        // passes, "abcdefgh" fails for lack of a digit, and "ab12" fails on length.
        if (newPwd.length() < 8 || !newPwd.matches(".*[a-zA-Z].*") || !newPwd.matches(".*[0-9].*")) {
            CommonFuncUtil.getToast(this, "新密码至少8位，且须包含字母和数字");
            return;
        }
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("old_password", oldPwd, false, "", ""));
        params.add(new NetWorkParam("new_password", newPwd, false, "", ""));
        Net.post(this, GlobalSet.APP_SERVER_URL + "app.member/updatePwd", params, new NetCallBack() {
            @Override
            public void excute(JSONObject jsonObject) {
                CommonFuncUtil.getToast(UpdatePwdActivity.this, "密码修改成功，请重新登录");
                // The login flag is cleared first, then every open activity is closed and the
                // login screen is opened.
                mApplication.setLogin(false);
                removeALLActivity();
                CommonFuncUtil.goNextActivityWithNoArgs(UpdatePwdActivity.this, LoginActivity.class, true);
            }
        });
    }
}
