/*
 * Shows a handover record in two columns and lets a reviewer approve or reject it. The record id
 * comes from the "id" extra. getData runs on every onResume and again after each successful
 * review; it posts the id to app.member/getDetails, parses the data into handover, and setUI
 * redraws. pass sends review type 1. noPass asks for a reason in a text dialog and sends type 2
 * with that reason as opinion. The review controls appear only when the application's
 * getIsWorkChange is 0 and the record's status is 1.
 */
package com.branolix.poomc.ui.activity.handover;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.Handover;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.util.ToastCallBack;
import com.branolix.poomc.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_handover_info)
public class HandoverInfoActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;
    @ViewInject(R.id.username1)
    TextView username1;
    @ViewInject(R.id.username2)
    TextView username2;
    @ViewInject(R.id.name1)
    TextView name1;
    @ViewInject(R.id.name2)
    TextView name2;
    @ViewInject(R.id.sex1)
    TextView sex1;
    @ViewInject(R.id.sex2)
    TextView sex2;
    @ViewInject(R.id.phone1)
    TextView phone1;
    @ViewInject(R.id.phone2)
    TextView phone2;
    @ViewInject(R.id.qq1)
    TextView qq1;
    @ViewInject(R.id.qq2)
    TextView qq2;
    @ViewInject(R.id.work1)
    TextView work1;
    @ViewInject(R.id.work2)
    TextView work2;
    @ViewInject(R.id.station1)
    TextView station1;
    @ViewInject(R.id.station2)
    TextView station2;
    @ViewInject(R.id.shenheView)
    View shenheView;
    /**
     * Replaced on every getData response. setUI draws only from this object.
     */
    Handover handover;

    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleBarView.setText("交接详情");
        Bundle bundle = this.getIntent().getExtras();
        // A missing id defaults to 0, which is still sent to the server as "0".
        id = bundle.getInt("id", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate means the record is refreshed each time the
        // screen returns to the foreground.
        getData();
    }

    @OnClick(R.id.no)
    private void noPass(View view){
        // Declared final so the confirm listener can read the builder's EditText.
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle("填写理由")
                .setPlaceholder("请填写不通过的理由")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        String text = builder.getEditText().getText().toString().trim();
                        // An empty reason leaves the input dialog open. Only a non-empty reason
                        // dismisses it and submits.
                        if (TextUtils.isEmpty(text)) {
                            CommonFuncUtil.getWarnToast(HandoverInfoActivity.this, "请填写理由", new ToastCallBack() {
                                @Override
                                public void callback(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            });
                            return;
                        }
                        dialog.dismiss();
                        submitReview(2, text);
                    }
                })
                .show();
    }
    @OnClick(R.id.pass)
    private void pass(View view){
        submitReview(1, "");
    }
    /**
     * type 1 approves and 2 rejects. opinion is added only for non-empty text, so pass never sends
     * it.
     */
    private void submitReview(int type, String text){
        String url = GlobalSet.APP_SERVER_URL + "app.member/toExamine";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("id", id + "", false, "", ""));
        // uid identifies the reviewing user through the application object.
        params.add(new NetWorkParam("uid", mApplication.getUserID() + "", false, "", ""));
        params.add(new NetWorkParam("type", type + "", false, "", ""));
        if(!TextUtils.isEmpty(text)) params.add(new NetWorkParam("opinion", text, false, "", ""));
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                CommonFuncUtil.getSuccessToast(HandoverInfoActivity.this, "操作成功", new ToastCallBack() {
                    @Override
                    public void callback(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Reloading after the dialog's callback refreshes the status, which can
                        // hide the review panel once the record leaves status 1.
                        getData();
                    }
                });
            }
        });
    }

    private void getData() {
        String url = GlobalSet.APP_SERVER_URL + "app.member/getDetails";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("id", id + "", false, "", ""));
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                // Parses the data object with fastjson into a new Handover, then redraws from it.
                handover = JSON.parseObject(result.optJSONObject("data").toString(),
                        Handover.class);
                setUI();
            }
        });
    }

    private void setUI(){
        if(handover == null) return;
        // Both conditions are needed to show the review panel. Any other status or flag value
        // hides it.
        if(mApplication.getIsWorkChange() == 0 && handover.getStatus() == 1){
            shenheView.setVisibility(View.VISIBLE);
        }else{
            shenheView.setVisibility(View.GONE);
        }
        // Status 2 fills column one from the record's old_ fields. Every other status reads the
        // linked member object instead.
        if(handover.getStatus() == 2){
            username1.setText(handover.getOld_username());
            name1.setText(handover.getOld_realname());
            // A sex code of 0 shows "女" and any other value shows "男", the reverse of
            // AddHandoverActivity's 1/0 mapping.
            sex1.setText(handover.getOld_sex() == 0 ? "女" : "男");
            phone1.setText(handover.getOld_phone());
            qq1.setText(handover.getOld_qq());
            // Role and place name come from the same record fields in both columns.
            work1.setText(handover.getRole());
            station1.setText(handover.getPlaceName());
        }else{
            username1.setText(handover.getMember().getUsername());
            name1.setText(handover.getMember().getRealname());
            sex1.setText(handover.getMember().getSex() == 0 ? "女" : "男");
            phone1.setText(handover.getMember().getMobile_phone());
            qq1.setText(handover.getMember().getQq());
            work1.setText(handover.getRole());
            station1.setText(handover.getPlaceName());
        }
        // Column two always comes from the record's own fields, whatever the status.
        username2.setText(handover.getUsername());
        name2.setText(handover.getRealname());
        sex2.setText(handover.getSex() == 0 ? "女" : "男");
        phone2.setText(handover.getMobile_phone());
        qq2.setText(handover.getQq());
        work2.setText(handover.getRole());
        station2.setText(handover.getPlaceName());
    }
}
