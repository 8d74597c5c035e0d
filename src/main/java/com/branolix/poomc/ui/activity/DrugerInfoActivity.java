/*
 * Shows one member's full profile and opens that member's follow-up tasks. onCreate reads the
 * member id, name and avatar from the launching intent. Every onResume draws those values first,
 * then posts the id to the readUser endpoint. The response is parsed into mDrugUserBean and bound
 * to the views, which also decides which task entries are shown from the member's status and the
 * application's feature flags. The click handlers for messages, urine tests, leave, and visits all
 * read mDrugUserBean, so they depend on that response having arrived.
 */
package com.branolix.poomc.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.DrugBean;
import com.branolix.poomc.bean.DrugUserBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.IconView;
import com.branolix.poomc.widget.RoundImageViewByBitmapShader;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_druger_info)
public class DrugerInfoActivity extends BaseActivity {
    @ViewInject(R.id.titleMemberManagement)
    private TitleBarView mTitleMemberManagement;
    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;
    @ViewInject(R.id.tvSex)
    private TextView mTvSex;
    @ViewInject(R.id.tvAge)
    private TextView mTvAge;
    @ViewInject(R.id.tvNation)
    private TextView mTvNation;
    @ViewInject(R.id.tvIDCard)
    private TextView mTvIDCard;
    @ViewInject(R.id.tvBirthday)
    private TextView mTvBirthday;
    @ViewInject(R.id.tvHeight)
    private TextView mTvHeight;
    @ViewInject(R.id.tvIsMarry)
    private TextView mTvIsMarry;
    @ViewInject(R.id.tvDegreeOfEducation)
    private TextView mTvDegreeOfEducation;
    @ViewInject(R.id.tvJobs)
    private TextView mTvJobs;
    @ViewInject(R.id.tvPermanentAddress)
    private TextView mTvPermanentAddress;
    @ViewInject(R.id.tvPermanentPolice)
    private TextView mTvPermanentPolice;
    @ViewInject(R.id.tvResidenceAddress)
    private TextView mTvResidenceAddress;
    @ViewInject(R.id.tvResidencePolice)
    private TextView mTvResidencePolice;
    @ViewInject(R.id.tvTelephone)
    private TextView mTvTelephone;
    @ViewInject(R.id.tvQQ)
    private TextView mTvQQ;
    @ViewInject(R.id.tvUnit)
    private TextView mTvUnit;
    @ViewInject(R.id.tvIsMedication)
    private TextView mTvIsMedication;
    @ViewInject(R.id.tvMedicalInstitution)
    private TextView mTvMedicalInstitution;
    @ViewInject(R.id.tvCarInfo)
    private TextView mTvCarInfo;
    @ViewInject(R.id.tvDrugType)
    private TextView mTvDrugType;
    @ViewInject(R.id.tvUpdateTime)
    private TextView mTvUpdateTime;
    @ViewInject(R.id.ivHeaderImg)
    private RoundImageViewByBitmapShader mIvHeader;
    @ViewInject(R.id.tvNickName)
    private TextView mNickName;
    @ViewInject(R.id.tvAddress)
    private TextView tvAddress;
    @ViewInject(R.id.status)
    private TextView status;
    @ViewInject(R.id.circle)
    private TextView circle;

    @ViewInject(R.id.layout1)
    private LinearLayout mLayout1;

    @ViewInject(R.id.layout2)
    private LinearLayout mLayout2;

    @ViewInject(R.id.layout3)
    private LinearLayout mLayout3;

    @ViewInject(R.id.drug_test)
    private View layoutDrugTest;

    @ViewInject(R.id.leave)
    private View layoutLeave;

    @ViewInject(R.id.interview)
    private View layoutInterview;

    @ViewInject(R.id.men_manage_drug_test_new_msg)
    private ImageView ivNewMsgDrugTest;

    /**
     * The member id from the intent. It is sent to readUser and reused as the drug_id when a new
     * leave request is started.
     */
    private int mDrugId;
    private String mDrugName;
    private String mAvatarUrl;
    private DrugUserBean mDrugUserBean;

    /**
     * Statuses 3, 4, 8 and 9 may show all three task entries (urine test, leave, visit). The
     * application's flags can still hide each one.
     */
    private final List<Integer> PERMISSION_ALL = Arrays.asList(3, 4, 8, 9);
    private final List<Integer> PERMISSION_LEAVE_INTERVIEW = Arrays.asList(13, 10, 11, 15, 0);
    /**
     * Statuses 5, 6 and 99 show no task entries. Any status in neither list shows only leave and
     * visit.
     */
    private final List<Integer> PERMISSION_NONE = Arrays.asList(5, 6, 99);

    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // 透明状态栏  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 (Lollipop) on, the layout is drawn behind a transparent status bar.
            // Earlier versions keep the default bar.
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The intent must carry extras, or getExtras returns null and the next line throws. A
        // missing id key yields 0 from getInt.
        Bundle bundle = this.getIntent().getExtras();
        mDrugId = bundle.getInt("id");
        mDrugName = bundle.getString("drug_name");
        mAvatarUrl = bundle.getString("avatar_url");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not just once. This reloads the profile after a
        // child screen such as a confirmation closes.
        initView();
        getDrugUser(mDrugId);
    }

    @Override
    public void initView() {
        super.initView();
        mTitleMemberManagement.setText("成员详情");
        back = (ImageView) findViewById(R.id.back);
        mTvUserName.setText(mDrugName);
        // mAvatarUrl already holds the full image URL built by the list screen. It is shown as a
        // placeholder until bindDataToUI replaces it.
        this.mApplication.mBitmapUtils.display(mIvHeader, mAvatarUrl);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Sends the id as the only parameter. The callback replaces mDrugUserBean and redraws all
     * fields, so repeated calls from onResume just overwrite earlier results.
     */
    private void getDrugUser(int userId) {
        String url = GlobalSet.APP_SERVER_URL + "app.member/readUser";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("id", userId + "", false, "", ""));

        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject jsonObject) {
                String dataStr = jsonObject.optString("data");
                // The "data" field is parsed as a single DrugUserBean. The click handlers below
                // read this field.
                mDrugUserBean = JSON.parseObject(dataStr, DrugUserBean.class);
                bindDataToUI(mDrugUserBean);
            }
        });
    }

    /**
     * 进入消息界面
     */
    @OnClick(R.id.publish)
    private void msg(View v) {
        // Uses user_id, not the intent's id, to open the conversation.
        Bundle bundle = new Bundle();
        bundle.putInt("id", mDrugUserBean.getUser_id());
        bundle.putString("name", mDrugUserBean.getDrug_name());
        CommonFuncUtil.goNextActivityWithArgs(this, ConversationActivity.class, bundle, false);
    }

    /**
     * 尿检流程
     */
    @OnClick(R.id.drug_test)
    public void drugtest(View v) {
        // work_tag 0 opens ExamWorkActivity to submit a test. 99 only shows a "no task" toast. Any
        // other value opens ExamConfirmActivity. Both screens receive the work id.
        int work_tag = mDrugUserBean.getWork_tag();
        if (work_tag == 0) {// 提交
            Bundle bundle = new Bundle();
            bundle.putInt("id", mDrugUserBean.getWork_id());
            CommonFuncUtil.goNextActivityWithArgs(this, ExamWorkActivity.class, bundle, false);
        } else if (work_tag == 99) {
            CommonFuncUtil.getToast(this, "暂无任务");
        } else {// 确认
            Bundle bundle = new Bundle();
            bundle.putInt("id", mDrugUserBean.getWork_id());
            CommonFuncUtil.goNextActivityWithArgs(this, ExamConfirmActivity.class, bundle, false);
        }
    }

    /**
     * 请假流程
     */
    @OnClick(R.id.leave)
    public void goLeave(View v) {
        // A danger_id of 0 means no leave record exists, so RiskActivity starts one for this
        // member's id. Otherwise RiskConfirmActivity receives the existing danger_id under the
        // same "drug_id" key.
        int dangerId = mDrugUserBean.getDanger_id();
        if (dangerId == 0) {  //提交
            Bundle bundle = new Bundle();
            bundle.putInt("drug_id", mDrugId);
            CommonFuncUtil.goNextActivityWithArgs(this, RiskActivity.class, bundle, false);
        } else {        //确认
            Bundle bundle = new Bundle();
            bundle.putInt("drug_id", dangerId);
            CommonFuncUtil.goNextActivityWithArgs(this, RiskConfirmActivity.class, bundle, false);
        }
    }

    /**
     * 管控走访
     */
    @OnClick(R.id.interview)
    public void interview(View v) {
        // Statuses 3 and 4 open the confirmation list filtered by source_id. Every other status
        // opens the list variant that receives the member's avatar, name and community name.
        int status = mDrugUserBean.getDrug_user_status();

        if (status == 3 || status == 4) {
            Bundle bundle = new Bundle();
            bundle.putInt("source_id", mDrugUserBean.getUser_id());
            bundle.putBoolean("isFromMemberInfo", true);
            CommonFuncUtil.goNextActivityWithArgs(this, InteractionConfirmListActivity.class, bundle, false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", mDrugUserBean.getUser_id());
            bundle.putString("avatar", mDrugUserBean.getAvatar_url());
            bundle.putString("name", mDrugUserBean.getDrug_name());
            // A missing community is passed as an empty string, not null.
            bundle.putString("community_name", mDrugUserBean.getCommunity() == null ? "" : mDrugUserBean.getCommunity().getName());

            CommonFuncUtil.goNextActivityWithArgs(this, NoComInteractionConfirmListActivity.class, bundle, false);
        }
    }

    // 绑定数据到UI
    private void bindDataToUI(DrugUserBean mDrugUserBean) {
        // The bean holds a relative avatar path, so APP_IMAGE_URL is prefixed here.
        this.mApplication.mBitmapUtils.display(mIvHeader, GlobalSet.APP_IMAGE_URL + mDrugUserBean.getAvatar_url());
        mTvUserName.setText(mDrugUserBean.getDrug_name());
        mNickName.setText(mDrugUserBean.getAnother_name());
        tvAddress.setText(mDrugUserBean.getCommunity() == null ? "" : mDrugUserBean.getCommunity().getName());
        // Only 0 maps to female. Any other value, including unexpected codes, displays as male.
        mTvSex.setText(mDrugUserBean.getSex() == 0 ? "女" : "男");
        mTvAge.setText(mDrugUserBean.getAge() + "");
        mTvNation.setText(mDrugUserBean.getNation() == null ? "" : mDrugUserBean.getNation().getNation());
        // A null cycle hides the badge. For example, a cycle of 3 shows 第3期.
        if (mDrugUserBean.getCycle() == null) {
            circle.setVisibility(View.GONE);
        } else {
            circle.setText("第" + mDrugUserBean.getCycle() + "期");
        }
        mTvIDCard.setText(mDrugUserBean.getId_code());
        mTvBirthday.setText(mDrugUserBean.getBirthday());
        mTvHeight.setText(mDrugUserBean.getStature() + "cm");
        mTvIsMarry.setText(mDrugUserBean.getMarital() == null ? "" : mDrugUserBean.getMarital().getMarital());
        mTvDegreeOfEducation.setText(mDrugUserBean.getEducation() == null ? "" : mDrugUserBean.getEducation().getEducation());
        mTvJobs.setText(mDrugUserBean.getEmployment() == null ? "" : mDrugUserBean.getEmployment().getEmployment());
        mTvPermanentAddress.setText(mDrugUserBean.getResidence_address());
        mTvPermanentPolice.setText(mDrugUserBean.getResidence_station());
        mTvResidenceAddress.setText(mDrugUserBean.getLive_address());
        mTvResidencePolice.setText(mDrugUserBean.getLive_station());
        mTvTelephone.setText(mDrugUserBean.getMobile_phone());
        mTvQQ.setText(mDrugUserBean.getQq_code());
        mTvUnit.setText(mDrugUserBean.getOrganization());
        status.setText(mDrugUserBean.getDrug_user_status_text());
        // is_treatment 0 shows 否. Any nonzero value shows 是.
        mTvIsMedication.setText(mDrugUserBean.getIs_treatment() == 0 ? "否" : "是");
        mTvMedicalInstitution.setText(mDrugUserBean.getMedical_department_name() == null ? "" : mDrugUserBean.getMedical_department_name());
        mTvCarInfo.setText(mDrugUserBean.getVehicle());
        mTvUpdateTime.setText(mDrugUserBean.getLast_time());

        // 特殊数据单独加载
        List<DrugBean> drug_type_textList = mDrugUserBean.getDrug_type_text();
        // A null list leaves the drug type text as it was.
        if (drug_type_textList != null) {
            // Names are joined with a trailing space each. For example, two drugs A and B give "A
            // B ".
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < drug_type_textList.size(); i++) {
                DrugBean drugBean = drug_type_textList.get(i);
                buffer.append(drugBean.getDrug_name() + " ");
            }
            mTvDrugType.setText(buffer.toString());
        }

        // 根据人员状态和权限显示功能入口
        int userStatus = mDrugUserBean.getDrug_user_status();
        // Entries are only ever set VISIBLE here. A flag other than 1 leaves an entry at whatever
        // visibility the layout gave it. For example, status 13 is in neither list, so it reaches
        // the branch below.
        if (PERMISSION_ALL.contains(userStatus)) {
            if (this.mApplication.getmIsUran() == 1) {
                this.layoutDrugTest.setVisibility(View.VISIBLE);
            }
            if (this.mApplication.getmIsRisk() == 1) {
                this.layoutLeave.setVisibility(View.VISIBLE);
            }
            if (this.mApplication.getmIsInteraction() == 1) {
                this.layoutInterview.setVisibility(View.VISIBLE);
            }
        } else if (!PERMISSION_NONE.contains(userStatus)) {
            // Statuses outside both lists skip the urine-test entry and can show only leave and
            // visit.
            if (this.mApplication.getmIsRisk() == 1) {
                this.layoutLeave.setVisibility(View.VISIBLE);
            }
            if (this.mApplication.getmIsInteraction() == 1) {
                this.layoutInterview.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initLayout(LinearLayout ll, String itemIcon, String itemName) {
        IconView iconFuncItem = (IconView) ll.findViewById(R.id.iconFuncItem);
        TextView tvFuncName = (TextView) ll.findViewById(R.id.tvFuncName);
        iconFuncItem.setText(itemIcon);
        tvFuncName.setText(itemName);
    }
}
