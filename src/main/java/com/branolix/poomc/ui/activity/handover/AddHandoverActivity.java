/*
 * Collects the details of a new work handover for the member whose id arrives in the "id" extra,
 * and posts them to the server. chooseSex shows a checkable dialog that writes the chosen label
 * into tvSex. send reads the four fields and rejects a missing id or blank required fields. It
 * maps the sex label to "1" or "0" and posts the form to app.member/addHandover. The screen
 * finishes once the success dialog's callback runs.
 */
package com.branolix.poomc.ui.activity.handover;

import android.content.DialogInterface;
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
import com.branolix.poomc.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_add_handover)
public class AddHandoverActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;
    @ViewInject(R.id.etPhone)
    EditText etPhone;
    @ViewInject(R.id.etName)
    EditText etName;
    @ViewInject(R.id.tvSex)
    TextView tvSex;
    @ViewInject(R.id.etQQ)
    EditText etQQ;
    /**
     * The dialog's which index selects from this array. send compares the text against the first
     * entry to derive the sex code.
     */
    final String[] items = {"男","女"};
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleBarView.setText("新增工作交接");
        Bundle bundle = this.getIntent().getExtras();
        // A missing id defaults to 0, which send treats as "no user id" and refuses to submit.
        id = bundle.getInt("id", 0);
    }

    @OnClick(R.id.tvSex)
    private void chooseSex(View view){
        new QMUIDialog.CheckableDialogBuilder(this)
                .addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tvSex.setText(items[which]);
                    }
                })
                .show();
    }

    @OnClick(R.id.btnSend)
    private void send(View view){
        // Phone, name and sex are required. QQ may be blank and is then sent as an empty string.
        String phone = etPhone.getText().toString().trim();
        String name = etName.getText().toString().trim();
        // Not trimmed, so the value is whatever label the dialog last wrote or the layout's
        // initial text.
        String sex = tvSex.getText().toString();
        String qq = etQQ.getText().toString().trim();
        if(id == 0){
            CommonFuncUtil.getWarnToast(this, "未获取到用户id", new ToastCallBack() {
                @Override
                public void callback(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            return;
        }
        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(name) || TextUtils.isEmpty(sex)){
            CommonFuncUtil.getWarnToast(this, "请填写完必填项", new ToastCallBack() {
                @Override
                public void callback(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            return;
        }
        String url = GlobalSet.APP_SERVER_URL + "app.member/addHandover";
        // For example, "男" gives "1". "女", or any other non-empty text, gives "0".
        String sexId = sex.equals("男") ? "1":"0";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        // The same phone value is sent both as username and as mobile_phone.
        params.add(new NetWorkParam("username", phone, false, "", ""));
        params.add(new NetWorkParam("realname", name, false, "", ""));
        params.add(new NetWorkParam("sex", sexId, false, "", ""));
        params.add(new NetWorkParam("qq", qq, false, "", ""));
        // The member id from the extra links the new handover to that member.
        params.add(new NetWorkParam("member_id", id + "", false, "", ""));
        params.add(new NetWorkParam("mobile_phone", phone, false, "", ""));
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                CommonFuncUtil.getSuccessToast(AddHandoverActivity.this, "新增成功", new ToastCallBack() {
                    @Override
                    public void callback(SweetAlertDialog sweetAlertDialog) {
                        finish();
                    }
                });
            }
        });
    }
}
