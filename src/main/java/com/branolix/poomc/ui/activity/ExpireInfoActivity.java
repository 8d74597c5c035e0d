/*
 * Detail screen for a single expiry confirmation: it loads the group and community remarks by the
 * eid extra and posts an accept or reject decision for the id extra. getData fetches and parses
 * into expireInfo, and setUI fills the two text views. pass and reject both go through send, which
 * posts the typed police name and decision document, shows a toast and closes the screen.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.ExpireInfo;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 期满确认详情
 */
@ContentView(R.layout.activity_expire_info)
public class ExpireInfoActivity extends BaseActivity{
    /**
     * Both ids arrive as int extras and are kept as strings; Bundle.getInt returns 0 for a missing
     * key, so an absent extra is sent as "0".
     */
    String id;
    String eid;
    @ViewInject(R.id.xiaozuyijian)
    TextView xiaozu;
    @ViewInject(R.id.shequyijian)
    TextView shequ;
    @ViewInject(R.id.juedingshu)
    EditText etNo;
    @ViewInject(R.id.juedinggognan)
    EditText etPolice;
    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;
    ExpireInfo expireInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Bundle bundle=getIntent().getExtras();
        id=bundle.getInt("id")+"";
        eid=bundle.getInt("eid")+"";
        titleBarView.setText("期满确认");
        getData();
    }

    /**
     * Rejecting sends confirm 0 without checking the input fields, so empty police or document
     * text is posted as is.
     */
    @OnClick(R.id.reject)
    private void reject(View view) {
        send(0);
    }
    /**
     * Passing needs a non-empty police name; otherwise a toast asks for it and nothing is sent.
     */
    @OnClick(R.id.pass)
    private void pass(View view) {
            if(TextUtils.isEmpty(etPolice.getText().toString())){
                CommonFuncUtil.getToast(this, "请填写决定公安");
            }else
                send(1);
    }
    /**
     * confirm is 1 for pass and 0 for reject; the request is keyed by id, not by the eid used to
     * load the detail.
     */
    private void send(int confirm){
        String url = GlobalSet.APP_SERVER_URL + "app.sign/expireConfirm";

        /** params */
        List<NetWorkParam> params= new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("id", id+"", false, "", ""));
        params.add(new NetWorkParam("confirm", confirm+"", false, "", ""));
        params.add(new NetWorkParam("police_name", etPolice.getText().toString(), false, "", ""));
        params.add(new NetWorkParam("decide_document", etNo.getText().toString(), false, "", ""));

        /**
         * post request
         */
        Net.post(this, url, params, new NetCallBack() {

            @Override
            public void excute(JSONObject response) {
                CommonFuncUtil.getToast(ExpireInfoActivity.this,"审核成功");
                // The callback treats any response as success, shows the toast and closes this
                // screen.
                finish();
            }
        });
    }
    private void getData() {
        /**
         * interface url
         */
        String url = GlobalSet.APP_SERVER_URL + "app.sign/expireShow";

        /** params */
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        // The detail is looked up by eid, while the decision in send uses id.
        params.add(new NetWorkParam("id", eid, false, "", ""));

        /**
         * post request
         */
        Net.post(this, url, params, new NetCallBack() {

            @Override
            public void excute(JSONObject response) {
                /** get the data json object */
                expireInfo= JSON.parseObject(response.optJSONObject("data").toString(),
                        ExpireInfo.class);
                setUI();

            }
        });
    }

    private void setUI() {
        // Only the two remark fields are shown; the police and document fields start empty for the
        // user to fill in.
        if (expireInfo!=null){
            xiaozu.setText(expireInfo.getRemark_Leader());
            shequ.setText(expireInfo.getRemark_community());
        }
    }
}
