/*
 * Shows one person's basic record, fetched by the integer id passed in the launching intent, and
 * offers links to follow-up screens. onCreate injects the views and makes the status bar
 * transparent on Lollipop and later. initView then applies application flags, and getDrugUser
 * posts to readUser. The response callback parses the data field into a DrugUserBean, stores it in
 * mDrugUserBean and fills the text views through bindDataToUI. The drug test and risk assessment
 * handlers branch on fields of that stored bean, so their result depends on the fetch having
 * finished; the interview handler does not use the record.
 */
package com.branolix.poomc.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.DrugBean;
import com.branolix.poomc.bean.DrugUserBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.RoundImageViewByBitmapShader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：涉毒人员基本信息
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {
    /**
     * Looked up with findViewById in initView rather than injected; tapping it finishes the
     * activity.
     */
    private ImageView back;
    /**
     * Set from the intent's "id" extra. It is sent as the id parameter to readUser and passed on
     * to RiskActivity under drug_id.
     */
    int drugId;

    @ViewInject(R.id.ivHeaderImg)
    private RoundImageViewByBitmapShader mIvHeader;// 头像
    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;// 真实姓名
    @ViewInject(R.id.tvNickName)
    private TextView nickName;// 别名
    @ViewInject(R.id.tvAddress)
    private TextView tvAddress;
    @ViewInject(R.id.tvSex)
    private TextView mTvSex;// 性别
    @ViewInject(R.id.tvAge)
    private TextView mTvAge;// 年龄
    @ViewInject(R.id.tvNation)
    private TextView mTvNation;// 民族
    @ViewInject(R.id.tvIDCard)
    private TextView mTvIDCard;// 身份证号码
    @ViewInject(R.id.tvBirthday)
    private TextView mTvBirthday;// 出生年月
    @ViewInject(R.id.tvHeight)
    private TextView mTvHeight;// 身高
    @ViewInject(R.id.tvIsMarry)
    private TextView mTvIsMarry;// 婚姻状况
    @ViewInject(R.id.tvDegreeOfEducation)
    private TextView mTvDegreeOfEducation;// 文化程度
    @ViewInject(R.id.tvJobs)
    private TextView mTvJobs;// 职业
    @ViewInject(R.id.tvPermanentAddress)
    private TextView mTvPermanentAddress;// 户籍地址
    @ViewInject(R.id.tvPermanentPolice)
    private TextView mTvPermanentPolice;// 户籍所属派出所
    @ViewInject(R.id.tvResidenceAddress)
    private TextView mTvResidenceAddress;// 居住地址
    @ViewInject(R.id.tvResidencePolice)
    private TextView mTvResidencePolice;// 居住所属派出所
    @ViewInject(R.id.tvTelephone)
    private TextView mTvTelephone;// 手机号
    @ViewInject(R.id.tvQQ)
    private TextView mTvQQ;// qq
    @ViewInject(R.id.tvUnit)
    private TextView mTvUnit;// 工作单位
    @ViewInject(R.id.tvIsMedication)
    private TextView mTvIsMedication;// 是否服药
    @ViewInject(R.id.tvMedicalInstitution)
    private TextView mTvMedicalInstitution;// 就诊机构
    @ViewInject(R.id.tvCarInfo)
    private TextView mTvCarInfo;// 车辆信息
    @ViewInject(R.id.tvDrugType)
    private TextView mTvDrugType;// 吸毒品种
    @ViewInject(R.id.tvUpdateTime)
    private TextView mTvUpdateTime;// 更新时间
    @ViewInject(R.id.status)
    private TextView status;// 状态

    @ViewInject(R.id.circle)
    private TextView circle;

    /**
     * These two entries are only ever made visible, in initView, when the matching application
     * flag equals 1; otherwise they keep their layout visibility.
     */
    @ViewInject(R.id.interview)
    private View layoutInterview;
    @ViewInject(R.id.leave)
    private View layoutLeave;
    /**
     * Its visibility is decided after the record loads, in bindDataToUI, from is_community and the
     * application's uran flag.
     */
    @ViewInject(R.id.drug_test)
    private View layoutDrugTest;
    @ViewInject(R.id.men_manage_drug_test_new_msg)
    private ImageView ivNewMsgDrugTest;
    // 基本信息
    private DrugUserBean mDrugUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected field is touched, because initView reads layoutInterview
        // and layoutLeave. It also binds the @OnClick handlers.
        ViewUtils.inject(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the content draw behind the status bar, while LAYOUT_STABLE keeps the insets
            // the same; the bar itself is then made transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Bundle.getInt returns 0 when the key is absent, so a missing id is requested as 0.
        drugId = this.getIntent().getExtras().getInt("id");

        // Flag-based visibility is applied here, before the fetch. getDrugUser returns
        // immediately, and the fields are filled later in the network callback.
        initView();

        // 获取基本信息
        getDrugUser();

    }



    @OnClick(R.id.drug_test)
    public void drugtest(View v) {
        // Tapping drug test branches on work_tag. A value of 0 opens ExamWorkActivity with
        // work_id, and 99 shows a no-task toast. Any other value, for example 1, opens
        // ExamConfirmActivity with urine_id.
        int workTag = mDrugUserBean.getWork_tag();
        if (workTag == 0) {
            Bundle b = new Bundle();
            b.putInt("id", mDrugUserBean.getWork_id());
            CommonFuncUtil.goNextActivityWithArgs(this, ExamWorkActivity.class, b, false);
        } else if (workTag == 99) {
            CommonFuncUtil.getToast(this, "暂无任务");
        } else {
            Bundle b = new Bundle();
            b.putInt("id", mDrugUserBean.getUrine_id());
            CommonFuncUtil.goNextActivityWithArgs(this, ExamConfirmActivity.class, b, false);
        }
    }

    @Override
    public void initView() {
        super.initView();

        back = (ImageView) findViewById(R.id.back);

        // Only a value of exactly 1 shows the entry; any other value leaves the layout's
        // visibility as it is.
        if (mApplication.getmIsInteraction() == 1) {
            layoutInterview.setVisibility(View.VISIBLE);
        }
        if (mApplication.getmIsRisk() == 1) {
            layoutLeave.setVisibility(View.VISIBLE);
        }
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @OnClick(R.id.leave)
    /**
     * 点击前往风险评估
     *
     * @param view
     */
    public void goLeave(View view) {
        // A danger_id of 0 opens a new risk assessment, passed under drug_id rather than id; any
        // other value means one is pending review, and only a toast is shown. Before the record
        // has loaded, a tap does nothing.
        if (mDrugUserBean == null) {
            return;
        }
        if (mDrugUserBean.getDanger_id() == 0) {
            Bundle b = new Bundle();
            b.putInt("drug_id", drugId);
            CommonFuncUtil.goNextActivityWithArgs(this, RiskActivity.class, b, false);
        } else {
            CommonFuncUtil.getToast(this, "风险评估待审核");
        }

    }

    @OnClick(R.id.interview)
    public void interview(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(this, InteractionConfirmListActivity.class, false);
    }

    /**
     * 获取人员基本信息
     */
    private void getDrugUser() {
        // Requests readUser with a single parameter, id, holding the person id as a string.
        String url = GlobalSet.APP_SERVER_URL + "app.member/readUser";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("id", "" + drugId,false,"",""));

        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                // 基本信息
                String jsondata = result.optString("data");
                // This callback is the only place mDrugUserBean is assigned; the click handlers
                // above read it, and goLeave does nothing until it is set.
                mDrugUserBean = JSON.parseObject(jsondata, DrugUserBean.class);
                bindDataToUI(mDrugUserBean);
            }
        });
    }

    /**
     * 将获取到的信息设置到各个UI部件中
     *
     * @param bean
     */
    private void bindDataToUI(DrugUserBean bean) {
        // 头象显示
        String headUrl = GlobalSet.APP_IMAGE_URL + bean.getAvatar_url();
        PoomcApplication.mBitmapUtils.display(mIvHeader, headUrl);
        // 第一张页面信息
        mTvUserName.setText(bean.getDrug_name());
        nickName.setText(bean.getAnother_name());
        tvAddress.setText(bean.getCommunity() == null ? "" : bean.getCommunity().getName());
        // A sex value of 0 shows 女; any other value, for example 1, shows 男.
        mTvSex.setText(bean.getSex() == 0 ? "女" : "男");
        // The int age is concatenated with "" so setText receives text; passing an int alone would
        // be read as a string resource id.
        mTvAge.setText(bean.getAge() + "");
        // Nested lookup objects such as nation, marital, education and employment can be null; an
        // empty string is shown in that case.
        mTvNation.setText(bean.getNation() == null ? "" : bean.getNation().getNation());
        mTvIDCard.setText(bean.getId_code());
        mTvBirthday.setText(bean.getBirthday());
        // Stature is shown with a cm suffix, so 170 becomes "170cm".
        mTvHeight.setText(bean.getStature() + "cm");

        // When there is no cycle the label is hidden; a cycle of 3 shows 第3期.
        if (bean.getCycle() == null) {
            circle.setVisibility(View.GONE);
        } else {
            circle.setText("第" + bean.getCycle() + "期");
        }
        mTvIsMarry.setText(bean.getMarital() == null ? "" : bean.getMarital().getMarital());
        mTvDegreeOfEducation.setText(bean.getEducation() == null ? "" : bean.getEducation().getEducation());
        mTvJobs.setText(bean.getEmployment() == null ? "" : bean.getEmployment().getEmployment());
        mTvPermanentAddress.setText(bean.getResidence_address());
        mTvPermanentPolice.setText(bean.getResidence_station());
        mTvResidenceAddress.setText(bean.getLive_address());
        mTvResidencePolice.setText(bean.getLive_station());
        mTvTelephone.setText(bean.getMobile_phone());
        mTvQQ.setText(bean.getQq_code());
        mTvUnit.setText(bean.getOrganization());
        // 第二张页面
        mTvIsMedication.setText(bean.getIs_treatment() == 0 ? "否" : "是");
        // The null check here shows an empty string instead of passing null to setText.
        mTvMedicalInstitution.setText(bean.getMedical_department_name() == null ? "" : bean.getMedical_department_name());
        mTvCarInfo.setText(bean.getVehicle());
        mTvUpdateTime.setText(bean.getLast_time());
        status.setText(bean.getDrug_user_status_text());
        // 吸毒种类是list 数组 ，拿出来进行字符串拼接
        List<DrugBean> drug_type_text = bean.getDrug_type_text();//吸毒种类
        // A null list leaves the drug type text untouched, and an empty list sets it to "". Each
        // name is followed by a space, so A and B give "A B ".
        if (drug_type_text != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < drug_type_text.size(); i++) {

                sb.append(drug_type_text.get(i).getDrug_name() + " ");
            }
            mTvDrugType.setText(sb.toString());
        }


        // An is_community value of 0 always hides drug test. Otherwise it is shown only when the
        // uran flag is 1, and left as it was for any other flag value.
        if (bean.getIs_community() == 0) {
            layoutDrugTest.setVisibility(View.GONE);
        } else {
            if (mApplication.getmIsUran() == 1) {
                layoutDrugTest.setVisibility(View.VISIBLE);
            }
        }
    }
}
