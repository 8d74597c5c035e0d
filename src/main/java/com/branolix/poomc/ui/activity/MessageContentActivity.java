/*
 * Shows one system message: the id extra from the launching intent is read, the message with that
 * id is fetched from the server, and its topic, time and content are written into three injected
 * text views. The id field is the only state shared between reading the intent and the request, so
 * onCreate and onNewIntent both read the intent before fetching.
 */
package com.branolix.poomc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.MessageBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_msg_content)
public class MessageContentActivity extends BaseActivity {

    @ViewInject(R.id.titleMessageContent)
    private TitleBarView titleMessageContent;

    @ViewInject(R.id.topic)
    private TextView topic;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.content)
    private TextView content;

    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated view fields; this must come before initView, whose title text and
        // fetched content go through them.
        ViewUtils.inject(this);
        getData();
        initView();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getData reads the new message id instead of the one
        // from the original launch.
        setIntent(intent);
        //跳转至该页面时的参数传递
        getData();
        getContent();
    }

    /**
     * Reads the message id; the intent must carry extras, and an absent id key yields 0, which is
     * then sent as the id.
     */
    private void getData() {
        Bundle extras = getIntent().getExtras();
        id = extras.getInt("id");
    }

    @Override
    public void initView() {
        super.initView();
        titleMessageContent.setText("系统消息");
        getContent();
    }


    private void getContent() {
        // The message is loaded on each initView call and each new intent, and is not cached.
        String url = GlobalSet.APP_SERVER_URL+"app.message/getMessage";
        List<NetWorkParam> mNetWorkParams = new ArrayList<>();
        mNetWorkParams.add(new NetWorkParam("id",""+id,false,"",""));
        Net.get(this, url, mNetWorkParams, new NetCallBack() {
            @Override
            public void excute(JSONObject object) {
                JSONObject data = object.optJSONObject("data");
                // A response without a data object leaves the views showing whatever they held
                // before.
                if(data != null){
                    MessageBean bean = JSON.parseObject(data.toString(),MessageBean.class);
                    bindDataToUI(bean);
                }
            }
        });
    }


    private void bindDataToUI(MessageBean bean) {
        if(bean != null){
            topic.setText(bean.getTopic());
            time.setText(bean.getCreate_time());
            content.setText(bean.getContent());
        }
    }
}
