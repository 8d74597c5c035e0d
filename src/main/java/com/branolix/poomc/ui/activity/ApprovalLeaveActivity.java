/*
 * Shows one leave request fetched from the server and lets an approver pass or reject it with a
 * written opinion. The record id comes from the launching Intent's "id" extra. getLeaveInfo
 * fetches the record, fastjson maps it onto approvalLeaveBean, and bindDataToUI fills the text
 * views and the first attached image. pass and noPass post the decision as is_success 1 or 0
 * together with the opinion, then set a result code and finish. onNewIntent reloads the record
 * when the running activity receives a new Intent.
 */
package com.branolix.poomc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.branolix.poomc.bean.LeaveConfirmListBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.UpFilesBean;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_approval_leave)
public class ApprovalLeaveActivity extends BaseActivity {

    @ViewInject(R.id.titleApprovalLeave)
    private TitleBarView mTitleApprovalLeave;

    @ViewInject(R.id.tvStart_time)
    TextView tvStartTime;
    @ViewInject(R.id.tvEnd_time)
    TextView tvEndTime;
    @ViewInject(R.id.tvReason)
    TextView tvReason;
    @ViewInject(R.id.tvAddr)
    TextView tvAddr;
    @ViewInject(R.id.tvDes_police)
    TextView tvDesPolice;
    @ViewInject(R.id.tvCreate_time)
    TextView tvCreateTime;

    @ViewInject(R.id.tvVisitor_name)
    TextView tvVisitorName;
    @ViewInject(R.id.tvVisitor_relationship)
    TextView tvRelationship;
    @ViewInject(R.id.tvVisitor_work)
    TextView tvVisitorWork;
    @ViewInject(R.id.tvVisitor_company)
    TextView tvVisitorCompany;
    @ViewInject(R.id.tvVisitor_addr)
    TextView tvVisitorAddr;
    @ViewInject(R.id.tvVisitor_phone)
    TextView tvVisitorPhone;


    @ViewInject(R.id.btnNoPass)
    Button btnNopass;
    @ViewInject(R.id.btnPass)
    Button btnPass;

    @ViewInject(R.id.opinion)
    EditText opinion;

    @ViewInject(R.id.file)
    ImageView file;


    /**
     * Stays null until getLeaveInfo's callback runs, which is why viewPic and bindDataToUI check
     * for null.
     */
    LeaveConfirmListBean approvalLeaveBean;
    /**
     * -1 marks that no id has been read. pass, noPass and onCreate skip their work while it holds
     * -1.
     */
    int leaveId=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        getdata();
        // After getdata, leaveId holds whatever getInt returned. It is -1 only if the extra itself
        // was -1.
        if(leaveId!=-1){
            getLeaveInfo(leaveId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before getdata, so that getdata reads the new Intent and not the one
        // that first created the activity.
        setIntent(intent);
        getdata();
        // Unlike onCreate, this path fetches without checking for -1.
        getLeaveInfo(leaveId);
    }

    private void getdata() {
        // Needs extras on the Intent. getExtras() returns null when there are none, and this call
        // then throws. A bundle without "id" makes getInt return 0, so leaveId becomes 0, not -1.
        leaveId=getIntent().getExtras().getInt("id");
    }
    @OnClick(R.id.file)
    public void viewPic(View v){
        if(approvalLeaveBean!=null){
            List<UpFilesBean> files=approvalLeaveBean.getUp_files();
            if (files!=null&&files.size()>0){
                // Only the first attached file is previewed. Its full address is APP_IMAGE_URL
                // followed by that file's doc_upname.
                goToImagePreviewActivity(GlobalSet.APP_IMAGE_URL+files.get(0).getDoc_upname());
            }
        }

    }
    private void goToImagePreviewActivity(String imgPath) {
    Bundle args = new Bundle();
    args.putString("bmpPath", imgPath);
    CommonFuncUtil.goNextActivityWithArgs(this, ImagePreviewActivity.class, args, false);
}

    @Override
    public void initView() {
        super.initView();
        mTitleApprovalLeave.setText("请假审批");
    }

    @OnClick(R.id.btnPass)
    public void pass(View v){
        // postApproval sends is_success 1 here and 0 from noPass.
        if(leaveId!=-1) postApproval(leaveId,1);
    }
    @OnClick(R.id.btnNoPass)
    public void noPass(View v){
        if(leaveId!=-1)postApproval(leaveId,0);
    }

    private void getLeaveInfo(int id){
        String url = GlobalSet.APP_SERVER_URL+"app.member/getLeave";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("id",id+"",false,"",""));
        // Sends the id as a string parameter. The record is shown only once the callback runs.
        Net.get(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject jsonObject) {
                // The "data" field holds the leave record as JSON text, which fastjson maps onto
                // LeaveConfirmListBean.
                approvalLeaveBean= JSON.parseObject(jsonObject.optString("data"),LeaveConfirmListBean.class);
                bindDataToUI();
            }
        });
    }
    private void postApproval(int id,int is_success){

        // The opinion is trimmed before the check, so an opinion of only spaces counts as empty.
        // The same trimmed text is what gets posted.
        if(TextUtils.isEmpty(opinion.getText().toString().trim())){
            CommonFuncUtil.getToast(this,"请填写审核意见!");
            return;
        }
        String url = GlobalSet.APP_SERVER_URL+"app.member/checkLeave";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("id",id+"",false,"",""));
        params.add(new NetWorkParam("is_success",is_success+"",false,"",""));
        params.add(new NetWorkParam("approver_opinion",opinion.getText().toString().trim(),false,"",""));
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject jsonObject) {
                CommonFuncUtil.getToast(ApprovalLeaveActivity.this,"提交成功");
                // This result code tells the starting activity that a decision was submitted.
                setResult(LeaveConfirmListActivity.RESULT_CODE_LEAVE);
                finish();
            }
        });

    }

    /**
     * Copies each record field into its view. The image view is loaded only when at least one file
     * is attached; otherwise it keeps its layout default.
     */
    private void bindDataToUI(){
        if(approvalLeaveBean!=null){
            tvStartTime.setText(approvalLeaveBean.getStart_time());
            tvEndTime.setText(approvalLeaveBean.getEnd_time());
            tvReason.setText(approvalLeaveBean.getReason());
            tvAddr.setText(approvalLeaveBean.getDestination());
            tvDesPolice.setText(approvalLeaveBean.getDestin_police());
            tvCreateTime.setText(approvalLeaveBean.getReg_time());


            tvVisitorName.setText(approvalLeaveBean.getVisitor_name());
            tvRelationship.setText(approvalLeaveBean.getVisitor_relation());
            tvVisitorWork.setText(approvalLeaveBean.getVisitor_profession());
            tvVisitorCompany.setText(approvalLeaveBean.getVisitor_company());
            tvVisitorAddr.setText(approvalLeaveBean.getVisitor_address());
            tvVisitorPhone.setText(approvalLeaveBean.getVisitor_tel());

            List<UpFilesBean> files=approvalLeaveBean.getUp_files();
            if (files!=null&&files.size()>0){
                PoomcApplication.mBitmapUtils.display(file, GlobalSet.APP_IMAGE_URL+files.get(0).getDoc_upname());
            }
        }
    }
}
