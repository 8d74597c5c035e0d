/*
 * Collects a job posting from a form, checks that no field is empty and posts it to the server,
 * closing the screen once the post succeeds. onCreate injects the views, then initDatePicker puts
 * today's date into the time field and builds a picker that writes its choice back into that
 * field. Tapping the field opens the picker. submit reads every field; if any is blank it shows a
 * toast and sends nothing.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.util.ButtonUtils;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.CustomDatePickerNoMinSec;
import com.branolix.poomc.widget.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 发布职位
 */
@ContentView(R.layout.activity_new_work)
public class AddWorkActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;
    @ViewInject(R.id.name)
    EditText etName;
    @ViewInject(R.id.type)
    EditText etType;
    @ViewInject(R.id.info)
    EditText etInfo;
    @ViewInject(R.id.salary)
    EditText etSalary;
    @ViewInject(R.id.tel)
    EditText etTel;
    @ViewInject(R.id.addr)
    EditText etAddr;
    @ViewInject(R.id.time)
    TextView tvTime;
    @ViewInject(R.id.require)
    EditText etRequire;
    @ViewInject(R.id.number)
    EditText etNum;
    /**
     * Built in initDatePicker with a range from today to "2099-01-01"; it must exist before the
     * time field's click listener can show it.
     */
    private CustomDatePickerNoMinSec customDatePicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Runs after ViewUtils.inject because it writes to tvTime. It also sets tvTime to today,
        // so the end time is never blank unless the picker later returns an empty string.
        initDatePicker();
        titleBarView.setText("发布职位");
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String now = sdf.format(new Date());
                // The picker always opens at today's date, not at the date already shown in
                // tvTime.
                customDatePicker.show(now.replace('/', '-'));
            }
        });
    }
    @OnClick(R.id.submit)
    private void submit(View v) {
        // The form is read and posted only when ButtonUtils.isFastDoubleClick returns false;
        // otherwise the click does nothing.
        if(!ButtonUtils.isFastDoubleClick(R.id.submit)){
            String name=etName.getText().toString();
            String type=etType.getText().toString();
            String info=etInfo.getText().toString();
            String money=etSalary.getText().toString();
            String require=etRequire.getText().toString();
            String tel = etTel.getText().toString();
            String addr = etAddr.getText().toString();
            String time=tvTime.getText().toString();
            String num=etNum.getText().toString();

            // TextUtils.isEmpty does not trim, so a field holding only spaces passes this check
            // and is sent as is.
            if(TextUtils.isEmpty(name)||TextUtils.isEmpty(type)||TextUtils.isEmpty(info)
                    ||TextUtils.isEmpty(money)||TextUtils.isEmpty(require)||TextUtils.isEmpty(tel)
                    ||TextUtils.isEmpty(addr)||TextUtils.isEmpty(time)||TextUtils.isEmpty(num)){
                CommonFuncUtil.getToast(this,"请填写完信息");
                return;
            }
            String url = GlobalSet.APP_SERVER_URL+"app.member/addWorksInfo";
            List<NetWorkParam> params = new ArrayList<>();
            // Each form field goes out under a server key: the name field as company_name, the
            // time field as end_time, the number field as works_number.
            params.add(new NetWorkParam("company_name",name,false,"",""));
            params.add(new NetWorkParam("work_type",type,false,"",""));
            params.add(new NetWorkParam("position_info",info,false,"",""));
            params.add(new NetWorkParam("salary",money,false,"",""));
            params.add(new NetWorkParam("requirement",require,false,"",""));
            params.add(new NetWorkParam("contact",tel,false,"",""));
            params.add(new NetWorkParam("address",addr,false,"",""));
            params.add(new NetWorkParam("end_time",time,false,"",""));
            params.add(new NetWorkParam("works_number",num,false,"",""));

            // Only the success callback is handled here: it toasts and finishes. The form stays
            // open until that callback runs.
            Net.post(this, url, params, new NetCallBack() {
                @Override
                public void excute(JSONObject jsonObject) {
                    CommonFuncUtil.getToast(AddWorkActivity.this,"提交成功");
                    finish();
                }
            });
        }
    }

    private void initDatePicker() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String now = sdf.format(new Date());
        tvTime.setText(now);
        // A chosen date replaces tvTime's text, and submit later sends that text as end_time. The
        // lower bound is today, so dates before today cannot be chosen.
        customDatePicker = new CustomDatePickerNoMinSec(this, new CustomDatePickerNoMinSec.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                tvTime.setText(time);

            }
        }, now, "2099-01-01");
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(false); // 不允许循环滚动
    }
}
