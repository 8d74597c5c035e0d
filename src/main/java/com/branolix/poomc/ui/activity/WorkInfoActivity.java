/*
 * Shows the details of one job posting. onCreate reads a string id extra and getData requests
 * getWorkDetails with it by GET. The callback parses the data object into a Work, and setUI copies
 * its fields into the text views.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.Work;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_work_info)
public class WorkInfoActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    TitleBarView  titleBarView;
    @ViewInject(R.id.name)
    TextView tvName;
    @ViewInject(R.id.type)
    TextView tvType;
    @ViewInject(R.id.info)
    TextView tvInfo;
    @ViewInject(R.id.salary)
    TextView tvSalary;
    @ViewInject(R.id.number)
    TextView tvNumber;
    @ViewInject(R.id.addr)
    TextView tvAddr;
    @ViewInject(R.id.tel)
    TextView tvTel;
    @ViewInject(R.id.time)
    TextView tvTime;
    @ViewInject(R.id.require)
    TextView tvRequire;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleBarView.setText("职位详情");
        // Here the id is read as a String extra, not an int.
        String id = getIntent().getExtras().getString("id");
        getData(id);
    }

    private void getData(String id){
        String url = GlobalSet.APP_SERVER_URL+"app.member/getWorkDetails";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("id",""+id,false,"",""));

        // This screen fetches with GET, while the other screens use POST.
        Net.get(this,url,params,new NetCallBack(){
            @Override
            public void excute(JSONObject result) {
                // The data object is turned back into a string for fastjson to map onto Work.
                String data = result.optJSONObject("data").toString();
                Work work = JSON.parseObject(data,Work.class);
                setUI(work);
            }
        });
    }

    private void setUI(Work work){
        // A null Work leaves every field as laid out.
        if(work == null){
            return;
        }
        tvName.setText(work.getCompany_name());
        tvType.setText(work.getWork_type());
        tvInfo.setText(work.getPosition_info());
        tvSalary.setText(work.getSalary());
        tvAddr.setText(work.getAddress());
        tvRequire.setText(work.getRequirement());
        tvTel.setText(work.getContact());
        tvTime.setText(work.getEnd_time());
        // works_number is concatenated with "" so setText receives text rather than treating the
        // number as a resource id.
        tvNumber.setText(""+work.getWorks_number());
    }
}
