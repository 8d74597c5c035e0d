/*
 * Runs the new-user registration screen. The user picks a region from a bottom address dialog, and
 * `onAddressSelected` stores the finest selected code in `commuId`. The verify button posts the
 * phone number to `Register/sendMsg` and starts a 60-second countdown. The `btnLogin` button first
 * requires `commuId`, then checks the passwords, the phone number, and the name and code in that
 * order. It posts everything to `Register/memberRegister` and, on success, moves on to
 * `RegisterAfterActivity`.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;
import com.smarttop.library.widget.AddressSelector;
import com.smarttop.library.widget.BottomDialog;
import com.smarttop.library.widget.OnAddressSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册
 *
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        OnAddressSelectedListener,AddressSelector.OnDialogCloseListener,
        AddressSelector.onSelectorAreaPositionListener {
    @ViewInject(R.id.send)
    private Button btnSend;
    @ViewInject(R.id.titlebar)
    private TitleBarView titlebar;
    @ViewInject(R.id.community)
    private TextView tv_selector_area;
    @ViewInject(R.id.name)
    private EditText etName;
    @ViewInject(R.id.verifycode)
    private EditText edVerifyCode;
    @ViewInject(R.id.verify)
    private TextView tvTimer;

    @ViewInject(R.id.phone)
    private EditText etPhone;
    @ViewInject(R.id.psd)
    private EditText etPsd;
    @ViewInject(R.id.psd2)
    private EditText etPsd2;

    /**
     * The codes of the last address selection, each empty when that level was null;
     * `onAddressSelected` overwrites all four on every selection.
     */
    private String  provinceCode;
    private String cityCode;
    private String countyCode;
    private String streetCode;
    private BottomDialog dialog;

    /**
     * Empty or null until an address is chosen, and `onLoginClick` refuses to register while it
     * is.
     */
    private String commuId;
    /**
     * Stays empty until `initView` sets it; `selectCommunity` passes it to the dialog.
     */
    String addressUrl="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before `initView`, because `initView` uses the injected `titlebar`.
        ViewUtils.inject(this);
        initView();


    }

    @Override
    public void initView() {
        super.initView();
        addressUrl= GlobalSet.APP_SERVER_URL+"Register/searchCommunityPom";
        titlebar.setText("新用户注册");

    }


    @OnClick(R.id.btnLogin)
    public void onLoginClick(View v) {
        // The region is checked before any field, so a missing region is the only message shown
        // even when other fields are also empty.
        if(TextUtils.isEmpty(commuId))
        {
            CommonFuncUtil.getToast(RegisterActivity.this,"请选择地区");
            return;
        }
        // The `&&` chain stops at the first failing check, so the user sees one toast at a time:
        // password first, then phone, then name and code.
        if(checkPsd()&&checkPhone()&&checkName()){
            String url=GlobalSet.APP_SERVER_URL+"Register/memberRegister";
            String phone=etPhone.getText().toString().trim();
            String realname=etName.getText().toString().trim();
            String code=edVerifyCode.getText().toString().trim();
            // The password is trimmed before sending, matching the trimmed value that `checkPsd`
            // validated.
            String password=etPsd.getText().toString().trim();

            List<NetWorkParam> params = new ArrayList<NetWorkParam>();
            params.add(new NetWorkParam("phone", phone, false, "", ""));
            params.add(new NetWorkParam("password", password, false, "", ""));
            params.add(new NetWorkParam("realname", realname, false, "", ""));
            params.add(new NetWorkParam("code", code, false, "", ""));
            params.add(new NetWorkParam("community_id", commuId, false, "", ""));//后台id

            Net.post(this, url, params, new NetCallBack() {
                    @Override
                public void excute(JSONObject data) {
                            CommonFuncUtil.goNextActivityWithNoArgs(RegisterActivity.this, RegisterAfterActivity.class, true);
                }
            });
        }

    }

    @OnClick(R.id.community)
    public void selectCommunity(View v) {
        if(dialog!=null)
        {
            dialog.show();
        }
        else
        {
            // The dialog is built once and reused, so the URL, listeners and colours are applied
            // only on the first open. It takes addressUrl here, so initView must have set it first.
            dialog=new BottomDialog(this,addressUrl);
            dialog.setOnAddressSelectedListener(this);
            dialog.setDialogDismisListener(this);

            dialog.setTextSize(14);
            dialog. setIndicatorBackgroundColor(android.R.color.holo_orange_light);
            dialog.setTextSelectedColor(android.R.color.holo_orange_light);
            dialog.setTextUnSelectedColor(android.R.color.holo_blue_light);
            dialog.setSelectorAreaPositionListener(this);


            dialog.show();

        }

    }

    @OnClick(R.id.verify)
    public void getVerify(View v) {
        // No SMS request is sent unless the phone number passes the same format check used at
        // registration.
        if(checkPhone())
        {
            String url=GlobalSet.APP_SERVER_URL+"Register/sendMsg";
            String phone=etPhone.getText().toString().trim();
            List<NetWorkParam> params = new ArrayList<NetWorkParam>();
            params.add(new NetWorkParam("phone", phone, false, "", ""));
            Net.post(this, url, params, new NetCallBack() {
                    @Override
                public void excute(JSONObject data) {
                    CommonFuncUtil.getToast(RegisterActivity.this,"验证码已发送至您的手机");

                    // 倒计时
                    new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Disabling the view on each tick keeps it from being tapped for a new
                            // code until `onFinish` enables it again.
                            tvTimer.setEnabled(false);
                            // Integer division gives whole seconds, e.g. 59999 ms left shows as
                            // 59.
                            tvTimer.setText("已发送(" + millisUntilFinished / 1000 + ")");
                        }

                        @Override
                        public void onFinish() {
                            tvTimer.setEnabled(true);
                            tvTimer.setText("重新获取验证码");
                        }
                    }.start();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     *检查两次输入密码是否一致
     */
    private boolean checkPsd()
    {
        String psd1= etPsd.getText().toString().trim();
        String psd2=etPsd2.getText().toString().trim();
        // The checks run in order (empty, mismatch, length), so a short but matching pair such as
        // "abc1234" (7 characters) fails only at the length step, while "abc12345" passes.
        if(TextUtils.isEmpty(psd1)||TextUtils.isEmpty(psd2))
        {
            CommonFuncUtil.getToast(this,"密码不能为空");
            return false;
        }
        else if(!psd1.equals(psd2))
        {
            CommonFuncUtil.getToast(this,"两次密码输入不一致");
            return false;
        }
        else if(psd1.length()<8||psd2.length()<8)
        {
            CommonFuncUtil.getToast(this,"密码长度不能小于8位");
            return false;
        }
        return true;
    }

    /**
     * 检查电话格式
     */
    private boolean checkPhone() {
        // Surrounding spaces are trimmed before both the empty check and the pattern check.
        String strPhone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(strPhone)) {
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!checkPhoneContent(strPhone)) {
            Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 检查其他信息是否填写完整
     */
    private boolean checkName() {
        String strName = etName.getText().toString().trim();
        String strVerify= edVerifyCode.getText().toString().trim();
        // The name is checked before the code, so only the name message shows when both are empty.
        if (TextUtils.isEmpty(strName)) {
            Toast.makeText(this, "请填写姓名！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(strVerify)) {
            Toast.makeText(this, "请填写验证码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkPhoneContent(String strPhone)
    {
        //第一位是1，第二、三位按号段限定，后面8位是数字
        String pattern = "^[1](([3][0-9])|([4][5-9])|([5][0-3,5-9])|([6][5,6])|([7][0-8])|([8][0-9])|([9][1,8,9]))[0-9]{8}$";
        // For example "13000000000" matches: a 1, then "30" from the 3 group, then eight digits.
        return Pattern.compile(pattern).matcher(strPhone).matches();
    }

    //验证是否包含，既有字母又有数字
    private boolean isNumAndLetter(String psd)
    {
        String pattern="^[a-zA-Z].*[0-9]|.*[0-9].*[a-zA-Z]";
        return Pattern.compile(pattern).matcher(psd).matches();
    }

    @Override
    public void dialogclose() {
        // The dialog is created only on the first tap of the community field, so this may run
        // while it is still null.
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // Any level may be null when the selection stops early; null levels become empty codes
        // here and empty names below.
        provinceCode = province == null? "": province.code;
        cityCode = city == null ? "": city.code;
        countyCode = county == null ? "" : county.code;
        streetCode = street == null ? "": street.code;




        // The names are joined with no separator, in order from province to street.
        String address = (province == null ? "" : province.name) +
                (city == null ? "" : city.name) +
                (county == null ? "" : county.name) +
                (street == null ? "" : street.name);
        tv_selector_area.setText(address);
        //取最细一级的编码作为社区id
        if(!TextUtils.isEmpty(streetCode))
        {
            commuId=streetCode;
        }
        else if(!TextUtils.isEmpty(countyCode))
        {
            commuId=countyCode;
        }
        else if(!TextUtils.isEmpty(cityCode))
        {
            commuId=cityCode;
        }
        else if(!TextUtils.isEmpty(provinceCode))
        {
            commuId=provinceCode;
        }
        else
        {
            commuId="";
        }

        // The dialog is closed only after `commuId` is set, so the chosen region is already stored
        // when it disappears.
        if(dialog!=null)
        {
            dialog.dismiss();
        }

    }

    @Override
    public void selectorAreaPosition(int provinceposition, int cityposition, int districtposition,int position) {
    }
}
