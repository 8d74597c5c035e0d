/*
 * Collects the details of one hair sample for the record whose id arrives in the intent, and posts
 * them to saveTestInfo. onCreate sets up the date picker, which also fills the date field with the
 * current time, and then shows the name passed in. send checks the required fields in form order
 * and stops at the first empty one. It then builds the request from the trimmed field text and,
 * once the success dialog is closed, returns to IndexActivity.
 */
package com.branolix.poomc.ui.activity.hairtest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.util.ToastCallBack;
import com.branolix.poomc.widget.CustomDatePicker;
import com.branolix.poomc.widget.TitleBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@ContentView(R.layout.activity_hair_sample)
public class HairSampleActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;
    @ViewInject(R.id.name)
    TextView tvName;
    @ViewInject(R.id.type)
    EditText etType;
    @ViewInject(R.id.sample_id)
    EditText etSampleId;
    @ViewInject(R.id.operator)
    EditText etOperator;
    @ViewInject(R.id.addr)
    EditText etAddr;
    @ViewInject(R.id.date)
    TextView tvDate;
    @ViewInject(R.id.unit)
    EditText etUnit;
    @ViewInject(R.id.remark)
    EditText etRemark;
    /**
     * Record id from the id extra, which BindQrCodeActivity sets from hair_work_id; 0 when
     * missing, and send rejects 0.
     */
    int workId;
    private CustomDatePicker datePicker;
    private Date mDateStart = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        //时间选择器
        initDatePicker();

        Bundle bundle = getIntent().getExtras();
        // Shows - when no name is passed.
        String name = bundle.getString("name", "-");
        workId = bundle.getInt("id", 0);
        tvName.setText(name);
        titleBarView.setText("样本信息");
    }

    @OnClick(R.id.layout_time1)
    private void selectDate(View view) {
        // The picker opens at the current time, in the same pattern used when it was built.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String now = dateFormat.format(new Date());
        datePicker.show(now.replace('/', '-'));
    }

    @OnClick(R.id.tvNext)
    private void send(View view) {
        // Checks run in form order and stop at the first failure; remark is the only optional
        // field.
        if (workId == 0) {
            CommonFuncUtil.getErrorToast(this, "未获取到id");
            return;
        }
        if (TextUtils.isEmpty(etType.getText().toString().trim())) {
            CommonFuncUtil.getErrorToast(this, "请填写毛发种类");
            return;
        }
        if (TextUtils.isEmpty(etSampleId.getText().toString().trim())) {
            CommonFuncUtil.getErrorToast(this, "请填写样本编号");
            return;
        }
        if (TextUtils.isEmpty(etOperator.getText().toString().trim())) {
            CommonFuncUtil.getErrorToast(this, "请填写提取人");
            return;
        }
        if (TextUtils.isEmpty(etAddr.getText().toString().trim())) {
            CommonFuncUtil.getErrorToast(this, "请填写提取地点");
            return;
        }
        if (TextUtils.isEmpty(tvDate.getText().toString().trim())) {
            CommonFuncUtil.getErrorToast(this, "请填写提取日期");
            return;
        }
        if (TextUtils.isEmpty(etUnit.getText().toString().trim())) {
            CommonFuncUtil.getErrorToast(this, "请填写提取单位");
            return;
        }
        String address = GlobalSet.APP_SERVER_URL + "app.member/saveTestInfo";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("id", workId + "", false, "", ""));
        params.add(new NetWorkParam("hair_type", etType.getText().toString().trim(), false, "", ""));
        params.add(new NetWorkParam("sample_number", etSampleId.getText().toString().trim(), false, "", ""));
        params.add(new NetWorkParam("take_member", etOperator.getText().toString().trim(), false, "", ""));
        params.add(new NetWorkParam("take_address", etAddr.getText().toString().trim(), false, "", ""));
        // take_time is sent as shown, so its separators are dashes until a date is picked and
        // slashes after.
        params.add(new NetWorkParam("take_time", tvDate.getText().toString().trim() + "", false, "", ""));
        params.add(new NetWorkParam("take_company", etUnit.getText().toString().trim() + "", false, "", ""));
        params.add(new NetWorkParam("remark", etRemark.getText().toString().trim() + "", false, "", ""));
        Net.post(this, address, params, new NetCallBack() {
            @Override
            public void excute(JSONObject data) {
                CommonFuncUtil.getSuccessToast(HairSampleActivity.this, "提交成功",
                        new ToastCallBack() {
                            @Override
                            public void callback(SweetAlertDialog sweetAlertDialog) {
                                Intent intent = new Intent(HairSampleActivity.this, IndexActivity.class);
                                // When an IndexActivity is already in the task,
                                // FLAG_ACTIVITY_CLEAR_TOP closes the screens above it, this form
                                // among them, instead of stacking another copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });

            }
        });
    }

    private void initDatePicker() {
        // Same pattern as in selectDate, so the filled-in value matches what the picker is opened
        // with.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String now = dateFormat.format(new Date());
        tvDate.setText(now);
        try {
            // mDateStart holds the same moment parsed back; a parse failure is only logged.
            mDateStart = dateFormat.parse(now);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Built with the current time and a fixed later time string; the handler writes each pick
        // into tvDate.
        datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {

            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The picked value is stored with slashes in place of dashes.
                tvDate.setText(time.replace('-', '/'));
            }
        }, now, "2099-01-01 00:00:00");

        datePicker.showSpecificTime(false); // 不显示时和分
        datePicker.setIsLoop(false); // 不允许循环滚动

    }
}
