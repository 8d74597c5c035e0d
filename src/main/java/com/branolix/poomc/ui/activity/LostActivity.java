/*
 * Registers a disposal for one person: the form either places them under community management or
 * sends them to a forced isolation centre, then posts it to the server. onCreate reads the ids
 * from the intent, inflates both sub-forms and swaps one of them into `layout` as the radio
 * buttons change. getData loads the parameter lists that feed the two list dialogs. The address
 * bottom dialogs share one set of callbacks, steered by `index`. submit checks only the branch
 * that is active, adds that branch's fields and the common fields to one form post, and ends the
 * activity when the server returns a success code.
 */
package com.branolix.poomc.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.Param;
import com.branolix.poomc.bean.ParamColect;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.widget.CenterDialog;
import com.branolix.poomc.widget.CustomDatePickerNoMinSec;
import com.branolix.poomc.widget.TitleBarView;
import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;
import com.smarttop.library.widget.AddressSelector;
import com.smarttop.library.widget.BottomDialog;
import com.smarttop.library.widget.OnAddressSelectedListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处置登记
 */
@ContentView(R.layout.activity_lost)
public class LostActivity extends BaseActivity implements View.OnClickListener, OnAddressSelectedListener, AddressSelector.OnDialogCloseListener, AddressSelector.onSelectorAreaPositionListener {

    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;
    @ViewInject(R.id.shifouxixi)
    LinearLayout layout_shifoufuxi;
    @ViewInject(R.id.rb1)
    RadioButton rb1;
    @ViewInject(R.id.rb2)
    RadioButton rb2;
    @ViewInject(R.id.rb3)
    RadioButton rb3;
    @ViewInject(R.id.rb4)
    RadioButton rb4;
    @ViewInject(R.id.layout)
    LinearLayout layout;


    @ViewInject(R.id.text1)
    TextView text1;
    @ViewInject(R.id.text2)
    TextView text2;

    /**
     * The three ids arrive as int extras and are kept as strings for the form post; a missing
     * extra reads as 0 and becomes "0".
     */
    String drugId;
    String RegId;
    String oid;
    /**
     * Both sub-forms are inflated once and kept, so text typed into one survives while the other
     * is on screen.
     */
    View shequView;
    View qiangzhiView;
    private TextView shequ_decide_time;
    private TextView jd_office;
    private TextView jd_no;
    private TextView sq_danwei;
    private TextView sq_gongzuozhan;
    private TextView shequ_remark;
    private EditText zhixingdizhi;

    private TextView qiangzhi_place;
    private TextView qiangzhi_decide_time;
    private EditText etDecideOffice;
    private EditText etDecideNo;
    private EditText etRemark;
    private CustomDatePickerNoMinSec shequDatePicker;
    private CustomDatePickerNoMinSec qiangzhiDatePicker;

    private RadioButton rbAids1;
    private RadioButton rbAids2;
    private RadioButton rbAids3;

    private SweetAlertDialog pPostDialog;
    /**
     * The value 16 switches the screen to forced-isolation-only mode: the relapse row is hidden,
     * rb2 is checked, and submit posts to saveDrug instead of saveRecovery.
     */
    private int drug_status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Bundle bundle = this.getIntent().getExtras();
        drug_status = bundle.getInt("status");
        drugId = bundle.getInt("drug_user_id") + "";
        RegId = bundle.getInt("drug_reg_id") + "";
        oid = bundle.getInt("id") + "";
        // Both dialogs use the same list layout; each gets its own title when it is opened.
        mJieguanDialog = new CenterDialog(this, R.layout.dialog_visit_type);
        mQiangjieDialog = new CenterDialog(this, R.layout.dialog_visit_type);
        pPostDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pPostDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pPostDialog.setTitleText("正在提交...");
        pPostDialog.setCancelable(false);
        // Inflated with no parent so that the rb3 listener can attach either view to `layout`
        // later.
        shequView = LayoutInflater.from(this).inflate(R.layout.view_shequjiedu, null);
        qiangzhiView = LayoutInflater.from(this).inflate(R.layout.view_qiangzhijiedu, null);
        rbShiyidi = (RadioButton) shequView.findViewById(R.id.rb_shiyidi);
        rbFouyidi = (RadioButton) shequView.findViewById(R.id.rb_fouyidi);
        layoutFou = (LinearLayout) shequView.findViewById(R.id.layout_fou);
        layoutShi = (LinearLayout) shequView.findViewById(R.id.layout_shi);
        shequ_decide_time = (TextView) shequView.findViewById(R.id.decide_time);
        jd_office = (TextView) shequView.findViewById(R.id.jd_office);
        jd_no = (TextView) shequView.findViewById(R.id.jd_no);
        shequ_remark = (TextView) shequView.findViewById(R.id.shequ_remark);
        sq_danwei = (TextView) shequView.findViewById(R.id.sq_jieguandanwei);
        sq_gongzuozhan = (TextView) shequView.findViewById(R.id.sq_gongzuozhan);
        zhixingdizhi = (EditText) shequView.findViewById(R.id.zhixingdizhi);
        text_jieguan = (TextView) shequView.findViewById(R.id.text_jieguan);
        qiangzhi_decide_time = (TextView) qiangzhiView.findViewById(R.id.decide_time);
        tvJieguan = (TextView) qiangzhiView.findViewById(R.id.tvJieguan);
        et_jieguan_office = (EditText) qiangzhiView.findViewById(R.id.et_jieguan_office);
        tvQiangjie = (TextView) qiangzhiView.findViewById(R.id.tvQiangjie);
        qiangzhi_place = (EditText) qiangzhiView.findViewById(R.id.place);
        etDecideOffice = (EditText) qiangzhiView.findViewById(R.id.et_decide_office);
        etDecideNo = (EditText) qiangzhiView.findViewById(R.id.decide_no);
        etRemark = (EditText) qiangzhiView.findViewById(R.id.remark);
        rbAids1 = (RadioButton) qiangzhiView.findViewById(R.id.rb1);
        rbAids2 = (RadioButton) qiangzhiView.findViewById(R.id.rb2);
        rbAids3 = (RadioButton) qiangzhiView.findViewById(R.id.rb3);
        // The community form is the one shown at first; the forced form appears only once rb3 is
        // unchecked.
        layout.addView(shequView);
        // The request is asynchronous, so paramColect stays null until the response arrives; the
        // two list pickers below do nothing until then.
        getData();
        if (drug_status == 16) {
            layout_shifoufuxi.setVisibility(View.GONE);
        } else {
            layout_shifoufuxi.setVisibility(View.VISIBLE);
        }
        titleBarView.setText("处置登记");
        titleBarView.setRightBtnText("处置记录");
        // The same flag is read again in submit: in mode 1 the takeover unit is typed into
        // et_jieguan_office, otherwise it is picked from a list into tvJieguan.
        if (mApplication.getIsTianmen() == 1) {
            text_jieguan.setText("接管中心社区:");
            et_jieguan_office.setVisibility(View.VISIBLE);
            tvJieguan.setVisibility(View.GONE);
        } else {
            text_jieguan.setText("接管工作站:");
            et_jieguan_office.setVisibility(View.GONE);
            tvJieguan.setVisibility(View.VISIBLE);
        }
        // Must come after the view lookups above, because it writes today's date into both
        // decision-time fields.
        initDatePicker();

        // Checking rb1 enables and checks rb3. Unchecking it disables rb3, unchecks it and checks
        // rb4, which through the rb3 listener swaps in the forced form.
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb3.setEnabled(true);
                    rb3.setChecked(true);
                    text1.setTextColor(getResources().getColor(R.color.black));
                } else {
                    rb3.setEnabled(false);
                    rb3.setChecked(false);
                    rb4.setChecked(true);
                    text1.setTextColor(getResources().getColor(R.color.GREY_L));
                }
            }
        });

        rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // removeAllViews must come first: a view that still has a parent cannot be added
                // again, and `layout` should hold only one sub-form at a time.
                if (isChecked) {
                    layout.removeAllViews();
                    layout.addView(shequView);
                } else {
                    layout.removeAllViews();
                    layout.addView(qiangzhiView);
                }
            }
        });

        rbFouyidi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // layoutFou and layoutShi are always set opposite to each other, so exactly one of
                // the two blocks is visible.
                if (isChecked) {
                    layoutFou.setVisibility(View.VISIBLE);
                    layoutShi.setVisibility(View.GONE);
                } else {
                    layoutFou.setVisibility(View.GONE);
                    layoutShi.setVisibility(View.VISIBLE);
                }
            }
        });

        shequ_decide_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on today's date, formatted as yyyy-MM-dd.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String todayStr = sdf.format(new Date()).replace('/', '-');
                shequDatePicker.show(todayStr);
            }
        });

        qiangzhi_decide_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String todayStr = sdf.format(new Date()).replace('/', '-');
                qiangzhiDatePicker.show(todayStr);
            }
        });

        tvJieguan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores the tap until getData has filled paramColect with a department list.
                if (paramColect != null && paramColect.getDepartments() != null) {
                    mJieguanDialog.show();
                    // The list and title are looked up from the dialog each time it opens, and
                    // bindJieguanList reads mLvJieguan.
                    mLvJieguan = (ListView) mJieguanDialog.findViewById(R.id.lvVisitType);
                    jieguanDialogTitle = (TextView) mJieguanDialog.findViewById(R.id.title);
                    jieguanDialogTitle.setText("请选择接管单位");
                    bindJieguanList(paramColect.getDepartments());
                }
            }
        });

        tvQiangjie.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same guard as the takeover-unit picker, but for the force_type list.
                if (paramColect != null && paramColect.getForce_type() != null) {
                    mQiangjieDialog.show();
                    mLvQiangjie = (ListView) mQiangjieDialog.findViewById(R.id.lvVisitType);
                    qiangjieDialogTitle = (TextView) mQiangjieDialog.findViewById(R.id.title);
                    qiangjieDialogTitle.setText("请选择强戒所类型");
                    bindQiangjieList(paramColect.getForce_type());
                }
            }
        });

        sq_danwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index tells the shared dialogclose and onAddressSelected callbacks that the
                // result belongs to sq_danwei and control_department_id.
                index = 1;
                String server_url = GlobalSet.APP_SERVER_URL + "register/searchCommunityPolice";
                // The dialog is built on the first tap and reused afterwards, so its earlier
                // selection state is kept.
                if (danweiDialog != null) {
                    danweiDialog.show();
                } else {
                    danweiDialog = new BottomDialog(LostActivity.this, server_url);
                    danweiDialog.setOnAddressSelectedListener(LostActivity.this);
                    danweiDialog.setDialogDismisListener(LostActivity.this);
                    danweiDialog.setTextSize(14);
                    danweiDialog.setIndicatorBackgroundColor(android.R.color.holo_orange_light);
                    danweiDialog.setTextSelectedColor(android.R.color.holo_orange_light);
                    danweiDialog.setTextUnSelectedColor(android.R.color.holo_blue_light);
                    danweiDialog.setSelectorAreaPositionListener(LostActivity.this);
                    danweiDialog.show();
                }
            }
        });
        sq_gongzuozhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index 2 routes the result to sq_gongzuozhan and drug_rec_community_id.
                index = 2;
                String server_url = GlobalSet.APP_SERVER_URL + "register/searchCommunity";
                if (gongzuozhanDialog != null) {
                    gongzuozhanDialog.show();
                } else {
                    gongzuozhanDialog = new BottomDialog(LostActivity.this, server_url);
                    gongzuozhanDialog.setOnAddressSelectedListener(LostActivity.this);
                    gongzuozhanDialog.setDialogDismisListener(LostActivity.this);
                    gongzuozhanDialog.setTextSize(14);
                    gongzuozhanDialog.setIndicatorBackgroundColor(android.R.color.holo_orange_light);
                    gongzuozhanDialog.setTextSelectedColor(android.R.color.holo_orange_light);
                    gongzuozhanDialog.setTextUnSelectedColor(android.R.color.holo_blue_light);
                    gongzuozhanDialog.setSelectorAreaPositionListener(LostActivity.this);
                    gongzuozhanDialog.show();
                }
            }
        });

        // Opens the record list for this person, passing drugId under the key "id".
        titleBarView.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", drugId);
                CommonFuncUtil.goNextActivityWithArgs(LostActivity.this, LostRecordListActivity.class, bundle, false);
            }
        });

        // Runs after the listeners are registered, so unchecking rb1 (if it was checked) triggers
        // its listener and brings up the forced form.
        if (drug_status == 16) {
            rb1.setChecked(false);
            rb2.setChecked(true);
        }
    }


    /**
     * Validates the active branch and stops at the first empty required field with a toast. Only
     * then does it show the progress dialog and send the post.
     */
    @OnClick(R.id.btn_submit)
    private void submit(View v) {
        String server_url;
        // Status 16 posts to saveDrug; every other status posts to saveRecovery.
        if (drug_status == 16)
            server_url = GlobalSet.APP_SERVER_URL + "app.member/saveDrug";
        else
            server_url = GlobalSet.APP_SERVER_URL + "app.member/saveRecovery";

        PostFormBuilder builder = OkHttpUtils.post();
        builder.addHeader("jwt-token", mApplication.getToken());

        // Sent only when the relapse row is answered. The forced branch below sends it again: 2 when
        // "no" is answered here (the row is hidden at status 16), otherwise 1.
        if (rb1.isChecked()) {
            builder.addParams("whether_relapse", 1 + "");
        }
        if (rb2.isChecked()) {
            builder.addParams("whether_relapse", 2 + "");
        }

        // The forced branch runs in status-16 mode, where the relapse row is hidden, or when rb4
        // is chosen.
        if (drug_status == 16 || rb4.isChecked()) {
            if (TextUtils.isEmpty(qiangzhi_place.getText().toString())) {
                CommonFuncUtil.getToast(this, "请选择执行地点");
                return;
            }
            if (TextUtils.isEmpty(qiangzhi_decide_time.getText().toString())) {
                CommonFuncUtil.getToast(this, "请选择决定时间");
                return;
            }
            // Checks whichever takeover-unit control onCreate made visible for this mode.
            if (mApplication.getIsTianmen() == 1) {
                if (TextUtils.isEmpty(et_jieguan_office.getText().toString())) {
                    CommonFuncUtil.getToast(this, "请填写接管单位");
                    return;
                }
            } else {
                if (TextUtils.isEmpty(tvJieguan.getText().toString())) {
                    CommonFuncUtil.getToast(this, "请选择接管单位");
                    return;
                }
            }
            if (TextUtils.isEmpty(tvQiangjie.getText().toString())) {
                CommonFuncUtil.getToast(this, "请选择强戒所类型");
                return;
            }
            if (TextUtils.isEmpty(etDecideOffice.getText().toString())) {
                CommonFuncUtil.getToast(this, "请填写决定单位");
                return;
            }
            // Later checks override earlier ones: rbAids1 alone gives "1", rbAids2 gives "0",
            // rbAids3 gives "3", and nothing checked gives "0".
            String aids = rbAids1.isChecked() ? "1" : "0";
            aids = rbAids2.isChecked() ? "0" : aids;
            aids = rbAids3.isChecked() ? "3" : aids;
            builder.addParams("tnaddress", qiangzhi_place.getText().toString())
                    .addParams("punish_time", qiangzhi_decide_time.getText().toString())
                    .addParams("control_department_id", jieguanId + "")
                    .addParams("force_type_bm", qiangjieId + "")
                    .addParams("decide_document", etDecideNo.getText().toString())
                    .addParams("remark", etRemark.getText().toString())
                    .addParams("decide_department", etDecideOffice.getText().toString())
                    .addParams("isaids", aids)
                    .addParams("whether_relapse", (drug_status != 16 && rb2.isChecked() ? 2 : 1) + "")
                    .addParams("punish_type", 31 + "");

            // The name sent matches the control that was validated above for this mode.
            if (mApplication.getIsTianmen() == 1) {
                builder.addParams("control_department_name", et_jieguan_office.getText().toString());
            } else {
                builder.addParams("control_department_name", tvJieguan.getText().toString());
            }
        }

        // The community branch needs a decision time and a deciding unit. It then needs either
        // both picked units (not remote) or an execution address (remote).
        if (rb3.isChecked()) {
            if (TextUtils.isEmpty(shequ_decide_time.getText().toString())) {
                CommonFuncUtil.getToast(this, "请选择决定时间");
                return;
            }
            if (TextUtils.isEmpty(jd_office.getText().toString())) {
                CommonFuncUtil.getToast(this, "请填写决定单位");
                return;
            }
            // 默认为空，非异地时由所选单位覆盖
            builder.addParams("control_department_id", "")
                    .addParams("drug_rec_community_id", "");
            // The two ids come from onAddressSelected. sq_danwei and sq_gongzuozhan get their text
            // only there, together with the ids, so the non-empty checks also mean the ids were
            // set.
            if (rbFouyidi.isChecked()) {
                if (TextUtils.isEmpty(sq_danwei.getText().toString())) {
                    CommonFuncUtil.getToast(this, "请选择接管单位");
                    return;
                }
                if (TextUtils.isEmpty(sq_gongzuozhan.getText().toString())) {
                    CommonFuncUtil.getToast(this, "请选择接管工作站");
                    return;
                }
                builder.addParams("control_department_id", control_department_id);
                builder.addParams("drug_rec_community_id", drug_rec_community_id)
                        .addParams("is_remote", 0 + "")
                        .addParams("remote", "");
            }
            // If neither remote button is checked, no is_remote parameter is added.
            if (rbShiyidi.isChecked()) {
                if (TextUtils.isEmpty(zhixingdizhi.getText().toString())) {
                    CommonFuncUtil.getToast(this, "请填写执行地址");
                    return;
                }
                builder.addParams("remote", zhixingdizhi.getText().toString())
                        .addParams("is_remote", 1 + "");
            }
            builder.addParams("punish_time", shequ_decide_time.getText().toString())
                    .addParams("decide_document", jd_no.getText().toString())
                    .addParams("remark", shequ_remark.getText().toString())
                    .addParams("decide_department", jd_office.getText().toString())
                    .addParams("punish_type", 2 + "")
                    .addParams("drug_user_status", 4 + "");
        }

        // Fields sent on every submit, whichever branch ran.
        builder.addParams("community_id", mApplication.getCommunityIds() + "")
                .addParams("uid", mApplication.getUserID() + "")
                .addParams("drug_user_id", drugId + "")
                .addParams("oid", oid)
                .addParams("file", "");

        // The dialog cannot be cancelled by the user, so both callbacks dismiss it.
        pPostDialog.show();
        builder.url(server_url).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                pPostDialog.dismiss();
                // Only a timeout shows a message; any other failure just closes the progress
                // dialog.
                if (e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(LostActivity.this, "连接超时");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                pPostDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // Codes 1 and 200 mean success. 1005 and 1006 clear the activity stack and
                    // open login, with 1006 also showing a toast. 1014 reports that the task was
                    // already done elsewhere and closes the screen. Any other code closes the
                    // progress dialog and keeps the form open.
                    if (object.getInt("code") == 1 || object.getInt("code") == 200) {
                        CommonFuncUtil.getToast(LostActivity.this, "提交成功");
                        finish();
                    } else if (object.getInt("code") == 1005) {
                        removeALLActivity();
                        CommonFuncUtil.goNextActivityWithNoArgs(LostActivity.this, LoginActivity.class, false);
                    } else if (object.getInt("code") == 1006) {
                        CommonFuncUtil.getToast(LostActivity.this, "请重新登录");
                        removeALLActivity();
                        CommonFuncUtil.goNextActivityWithNoArgs(LostActivity.this, LoginActivity.class, false);
                    } else if (object.getInt("code") == 1014) {
                        CommonFuncUtil.getToast(LostActivity.this, "此业务已在其他终端完成");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    RadioButton rbShiyidi;
    RadioButton rbFouyidi;
    LinearLayout layoutFou;
    LinearLayout layoutShi;
    private TextView text_jieguan;

    @Override
    public void onClick(View v) {

    }

    /**
     * Loads all selectable parameters from getAllParam with the stored token. On success the
     * "data" object is parsed with fastjson into paramColect. The response codes are handled as in
     * submit, except that no code here closes the screen.
     */
    private void getData() {
        String server_url = GlobalSet.APP_SERVER_URL + "app.member/getAllParam";
        OkHttpUtils.post().url(server_url).addHeader("jwt-token", mApplication.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(LostActivity.this, "连接超时");
                } else {
                    // Unlike submit, non-timeout failures show the exception message.
                    CommonFuncUtil.getToast(LostActivity.this, e.getMessage());
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 1 || object.getInt("code") == 200) {
                        paramColect = JSON.parseObject(object.optJSONObject("data").toString(), ParamColect.class);
                    } else if (object.getInt("code") == 1005) {
                        removeALLActivity();
                        CommonFuncUtil.goNextActivityWithNoArgs(LostActivity.this, LoginActivity.class, false);
                    } else if (object.getInt("code") == 1006) {
                        CommonFuncUtil.getToast(LostActivity.this, "请重新登录");
                        removeALLActivity();
                        CommonFuncUtil.goNextActivityWithNoArgs(LostActivity.this, LoginActivity.class, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both decision-time fields start at today's date, formatted yyyy-MM-dd. Each picker is given
     * today's date and the fixed date 2099-01-01, and writes its pick back into its own field
     * through the handler.
     */
    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String format = sdf.format(new Date());
        shequ_decide_time.setText(format);
        qiangzhi_decide_time.setText(format);

        shequDatePicker = new CustomDatePickerNoMinSec(this, new CustomDatePickerNoMinSec.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                shequ_decide_time.setText(time);
            }
        }, format, "2099-01-01");
        shequDatePicker.showSpecificTime(false); // 不显示时和分
        shequDatePicker.setIsLoop(false); // 不允许循环滚动

        qiangzhiDatePicker = new CustomDatePickerNoMinSec(this, new CustomDatePickerNoMinSec.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                qiangzhi_decide_time.setText(time);
            }
        }, format, "2099-01-01");
        qiangzhiDatePicker.showSpecificTime(false); // 不显示时和分
        qiangzhiDatePicker.setIsLoop(false); // 不允许循环滚动
    }

    private CommonAdapter mJieguanAdapter;
    private CommonAdapter mQiangjieAdapter;
    private CenterDialog mJieguanDialog;
    private CenterDialog mQiangjieDialog;
    private TextView jieguanDialogTitle;
    private TextView qiangjieDialogTitle;
    private ListView mLvJieguan;
    private ListView mLvQiangjie;
    private EditText et_jieguan_office;

    TextView tvJieguan;
    TextView tvQiangjie;
    private ParamColect paramColect;
    /**
     * Ids of the picked takeover unit and isolation-centre type, sent as control_department_id and
     * force_type_bm in the forced branch.
     */
    int jieguanId;
    int qiangjieId;

    /**
     * Creates the adapter on the first call only, with the list passed then, and attaches it to
     * mLvJieguan. Later calls just call notifyDataSetChanged, so the adapter keeps the list object
     * from the first call. Tapping a row writes its name into tvJieguan, stores its id in
     * jieguanId and closes the dialog.
     */
    private void bindJieguanList(final List<Param> comlist) {
        if (mJieguanAdapter == null) {
            mJieguanAdapter = new CommonAdapter<Param>(this, comlist, R.layout.item_lv_dialog_visit_type) {
                @Override
                public void convert(ViewHolder helper, final Param item) {
                    helper.setText(R.id.tvTypenName, item.getName());
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            tvJieguan.setText(item.getName());
                            jieguanId = item.getId();
                            mJieguanDialog.dismiss();
                        }
                    });

                }
            };

            mLvJieguan.setAdapter(mJieguanAdapter);
        } else {
            mJieguanAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Same pattern as bindJieguanList, for isolation-centre types. These show getParameter() instead
     * of getName() and set qiangjieId.
     */
    private void bindQiangjieList(final List<Param> comlist) {
        if (mQiangjieAdapter == null) {
            mQiangjieAdapter = new CommonAdapter<Param>(this, comlist, R.layout.item_lv_dialog_visit_type) {

                @Override
                public void convert(ViewHolder helper, final Param item) {
                    helper.setText(R.id.tvTypenName, item.getParameter());
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            tvQiangjie.setText(item.getParameter());
                            qiangjieId = item.getId();
                            mQiangjieDialog.dismiss();
                        }
                    });

                }
            };
            mLvQiangjie.setAdapter(mQiangjieAdapter);
        } else {
            mQiangjieAdapter.notifyDataSetChanged();
        }
    }

    private BottomDialog danweiDialog, gongzuozhanDialog, placeDialog;
    /**
     * Set by each picker's click handler just before its dialog opens: 1 for sq_danwei, 2 for
     * sq_gongzuozhan, 3 for qiangzhi_place. The shared callbacks read it to know which field gets
     * the result.
     */
    private int index = 0;
    /**
     * Codes of the last address selection; an empty string stands for any level that was not
     * chosen.
     */
    private String provinceCode, cityCode, countyCode, streetCode;
    private String commuId;
    private String control_department_id;
    private String drug_rec_community_id;
    private String community_id;

    /**
     * Closes only the dialog that index says is open. Index 3 applies only if placeDialog exists.
     */
    @Override
    public void dialogclose() {
        switch (index) {
            case 1:
                if (danweiDialog != null)
                    danweiDialog.dismiss();
                break;
            case 2:
                if (gongzuozhanDialog != null)
                    gongzuozhanDialog.dismiss();
                break;
            case 3:
                if (placeDialog != null)
                    placeDialog.dismiss();
                break;
        }
    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // Each null level becomes an empty code and an empty name. For example, a province and a
        // city with no county or street give their two names joined with no separator.
        provinceCode = (province == null ? "" : province.code);
        cityCode = (city == null ? "" : city.code);
        countyCode = (county == null ? "" : county.code);
        streetCode = (street == null ? "" : street.code);
        final StringBuilder sb = new StringBuilder();
        sb.append((province == null ? "" : province.name));
        sb.append((city == null ? "" : city.name));
        sb.append((county == null ? "" : county.name));
        sb.append((street == null ? "" : street.name));
        // The joined name goes into the field whose picker set index.
        switch (index) {
            case 1:
                sq_danwei.setText(sb.toString());
                break;
            case 2:
                sq_gongzuozhan.setText(sb.toString());
                break;
            case 3:
                qiangzhi_place.setText(sb.toString());
                break;
        }


        // 取最细一级的区域编码
        if (!TextUtils.isEmpty(streetCode)) {
            // Example: street code empty and county code "X" gives commuId "X".
            commuId = streetCode;
        } else if (!TextUtils.isEmpty(countyCode)) {
            commuId = countyCode;
        } else if (!TextUtils.isEmpty(cityCode)) {
            commuId = cityCode;
        } else if (!TextUtils.isEmpty(provinceCode)) {
            commuId = provinceCode;
        } else
            commuId = "";
        // The chosen code is stored in the id field that belongs to the same picker as the text
        // set above, so submit sends matching text and id.
        switch (index) {
            case 1:
                control_department_id = commuId;
                break;
            case 2:
                drug_rec_community_id = commuId;
                break;
            case 3:
                community_id = commuId;
                break;
        }
        // Closes the dialog that produced the selection, using the same index rule as dialogclose.
        switch (index) {
            case 1:
                if (danweiDialog != null)
                    danweiDialog.dismiss();
                break;
            case 2:
                if (gongzuozhanDialog != null)
                    gongzuozhanDialog.dismiss();
                break;
            case 3:
                if (placeDialog != null)
                    placeDialog.dismiss();
                break;
        }
    }

    @Override
    public void selectorAreaPosition(int province, int city, int county, int street) {
    }
}
