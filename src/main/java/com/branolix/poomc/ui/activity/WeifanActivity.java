/*
 * Records a disposal against a person and submits it. onCreate reads three int extras as strings,
 * builds three date pickers and starts getAllParam, whose callback stores the option lists in
 * paramColect. The type selector opens only once that object holds punish types. Each list row's
 * tap fills tvChuzhiType and punishId and closes the dialog. Submit checks the type and the
 * deciding office, posts every field to savePunishByPolice and finishes the screen when the
 * callback fires. The title bar's right button opens the disposal record list for the same person.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.Param;
import com.branolix.poomc.bean.ParamColect;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.CenterDialog;
import com.branolix.poomc.widget.CustomDatePickerNoMinSec;
import com.branolix.poomc.widget.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@ContentView(R.layout.activity_weifan)
public class WeifanActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;
    @ViewInject(R.id.time1)
    TextView tvTime1;
    @ViewInject(R.id.time2)
    TextView tvTime2;
    @ViewInject(R.id.time3)
    TextView tvTime3;
    @ViewInject(R.id.chuzhi_type)
    TextView tvChuzhiType;
    @ViewInject(R.id.decide_no)
    EditText etDecideNo;

    @ViewInject(R.id.decide_office)
    EditText etDecideOffice;
    @ViewInject(R.id.remark)
    EditText etRemark;

    private CustomDatePickerNoMinSec customDatePicker1;
    private CustomDatePickerNoMinSec customDatePicker2;
    private CustomDatePickerNoMinSec customDatePicker3;

    private CommonAdapter mAdapter;
    private ListView mLvVisitType;
    private CenterDialog mTypeDialog;
    private TextView dialogTitle;
    /**
     * These ids are kept as strings built from int extras, so a missing extra becomes "0".
     */
    String drugId;
    String RegId;
    /**
     * Set only by a row tap in the type dialog, in the same click that fills tvChuzhiType. Because
     * of that, submit's check on the type text also implies punishId is set.
     */
    String punishId;
    String oid;

    /**
     * Null until getAllParam answers; the type selector does nothing while it is null or has no
     * punish types.
     */
    private ParamColect paramColect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleBarView.setText("处置登记");
        titleBarView.setRightBtnText("处置记录");
        Bundle bundle = getIntent().getExtras();
        drugId = "" + bundle.getInt("drug_user_id");
        RegId = "" + bundle.getInt("drug_reg_id");
        oid = ""+bundle.getInt("id");

        // Created once and reused; the list view inside it is looked up again each time it is
        // shown.
        mTypeDialog = new CenterDialog(this, R.layout.dialog_visit_type, new int[0]);
        titleBarView.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The record list receives the person id as a string under "id".
                bundle.putString("id", drugId);
                CommonFuncUtil.goNextActivityWithArgs(WeifanActivity.this, LostRecordListActivity.class
                        , bundle, false);
            }
        });
        // Pickers are built before the parameter request, so the date fields work even while
        // getAllParam is pending.
        initDatePicker();
        getData();
    }

    @OnClick(R.id.time1)
    private void pickTime1(View view) {
        // Each time picker opens, it is positioned at today's date, formatted as yyyy-MM-dd.
        String now = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        customDatePicker1.show(now.replace('/', '-'));
    }

    @OnClick(R.id.time2)
    private void pickTime2(View view) {
        String now = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        customDatePicker2.show(now.replace('/', '-'));
    }

    @OnClick(R.id.time3)
    private void pickTime3(View view) {
        String now = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        customDatePicker3.show(now.replace('/', '-'));
    }

    @OnClick(R.id.chuduleixin)
    private void chulileixing(View view) {
        if (paramColect == null || paramColect.getPunish_type() == null) {
            return;
        }

        mTypeDialog.show();
        // The list and title are fetched after show(). bindDataToUI attaches the adapter only on
        // the first opening and later just notifies it.
        mLvVisitType = (ListView) mTypeDialog.findViewById(R.id.lvVisitType);
        dialogTitle = (TextView) mTypeDialog.findViewById(R.id.title);
        dialogTitle.setText("请选择处置类型");
        bindDataToUI(paramColect.getPunish_type());
    }

    @OnClick(R.id.submit)
    private void submit(View view) {

        // Only the type and the deciding office are required. Empty date, number and remark fields
        // are sent as empty strings.
        if (TextUtils.isEmpty(tvChuzhiType.getText().toString().trim())) {
            CommonFuncUtil.getToast(this, "请选择处理类型");
            return;
        }
        if (TextUtils.isEmpty(etDecideOffice.getText().toString().trim())) {
            CommonFuncUtil.getToast(this, "请填写决定单位");
            return;
        }
        String url = GlobalSet.APP_SERVER_URL + "app.member/savePunishByPolice";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("drug_user_id", "" + drugId, false, "", ""));
        // The community and user ids come from the application state, not from this screen's
        // extras.
        params.add(new NetWorkParam("community_id", "" + mApplication.getCommunityIds(), false, "", ""));
        params.add(new NetWorkParam("uid", "" + mApplication.getUserID(), false, "", ""));
        params.add(new NetWorkParam("oid", oid, false, "", ""));
        params.add(new NetWorkParam("community_drug_reg_id", RegId, false, "", ""));//社区登记
        params.add(new NetWorkParam("punish_type_id", punishId, false, "", ""));//处置类型
        params.add(new NetWorkParam("decide_department", etDecideOffice.getText().toString(), false, "", ""));//决定单位
        params.add(new NetWorkParam("decide_document", etDecideNo.getText().toString(), false, "", ""));//决定文书编号
        params.add(new NetWorkParam("punish_date", tvTime1.getText().toString(), false, "", ""));//处置开始时间
        params.add(new NetWorkParam("execute_date", tvTime2.getText().toString(), false, "", ""));//执行开始时间
        params.add(new NetWorkParam("end_date", tvTime3.getText().toString(), false, "", ""));//处置结束时间
        params.add(new NetWorkParam("remark", etRemark.getText().toString(), false, "", ""));//备注
        // When the callback fires, a success toast is shown and the screen is closed, returning to
        // the previous screen.
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                CommonFuncUtil.getToast(WeifanActivity.this, "提交成功");
                finish();
            }
        });

    }

    private void getData() {
        String url = GlobalSet.APP_SERVER_URL + "app.member/getAllParam";
        Net.post(this, url, null, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                // The data object is turned back into a JSON string so fastjson can map it onto
                // ParamColect.
                String data = result.optJSONObject("data").toString();
                paramColect = JSON.parseObject(data, ParamColect.class);
            }
        });
    }

    private void initDatePicker() {
        // All three pickers get today's date and 2099-01-01 as their start and end arguments.
        String now = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        customDatePicker1 = new CustomDatePickerNoMinSec(this, new CustomDatePickerNoMinSec.ResultHandler() {
            @Override
            public void handle(String time) {
                tvTime1.setText(time);
            }
        }, now, "2099-01-01");
        customDatePicker1.showSpecificTime(false);
        customDatePicker1.setIsLoop(false);

        customDatePicker2 = new CustomDatePickerNoMinSec(this, new CustomDatePickerNoMinSec.ResultHandler() {
            @Override
            public void handle(String time) {
                tvTime2.setText(time);
            }
        }, now, "2099-01-01");
        customDatePicker2.showSpecificTime(false);
        customDatePicker2.setIsLoop(false);

        customDatePicker3 = new CustomDatePickerNoMinSec(this, new CustomDatePickerNoMinSec.ResultHandler() {
            @Override
            public void handle(String time) {
                tvTime3.setText(time);
            }
        }, now, "2099-01-01");
        customDatePicker3.showSpecificTime(false);
        customDatePicker3.setIsLoop(false);
    }

    /**
     * 设置适配器，将数据绑定到ui
     *
     * @param list
     */
    private void bindDataToUI(List<Param> list) {
        // The first call creates the adapter over the given list and attaches it. Later calls only
        // refresh it, so the adapter keeps the list from the first call.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<Param>(this, list, R.layout.item_lv_dialog_visit_type) {

                @Override
                public void convert(final ViewHolder holder,final Param item) {

                    holder.setText(R.id.tvTypenName, item.getPunishname());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Selecting a row shows its name, stores its id for submit and closes
                            // the dialog.
                            tvChuzhiType.setText(item.getPunishname());
                            punishId = "" + item.getId();
                            mTypeDialog.dismiss();
                        }
                    });
                }

            };

            mLvVisitType.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
