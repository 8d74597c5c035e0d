/*
 * Displays community-level member statistics and links to the member lists behind them. onCreate
 * injects views, makes the status bar transparent on newer Android versions, then calls getData.
 * getData posts to the server, parses the response's "data" into AnalysisInfo and fills every
 * count view through bindDataToUI. Each category row opens DrugerListActivity with a "type" string
 * that matches the AnalysisInfo field shown in that row. The two buttons open the community and
 * non-community member lists.
 */
package com.branolix.poomc.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.AnalysisInfo;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.DateTimeUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;

import org.json.JSONObject;

@ContentView(R.layout.activity_member_index)
public class MemberIndexActivity extends BaseActivity{

	/**
	 * Filled with AnalysisInfo.getTotal once the server answers. Until then it shows whatever the
	 * layout holds.
	 */
	@ViewInject(R.id.total_num)
	private TextView totalNum;
	
	@ViewInject(R.id.btn_druger)
	private Button btnDruger;
	
	@ViewInject(R.id.btn_no_druger)
	private Button btnNoDruger;
	
	/**
	 * Count views filled by bindDataToUI. Each one sits inside the layout_* row with the same
	 * suffix, and that row's click handler opens the list for the same category.
	 */
	@ViewInject(R.id.community)
	private TextView community;
	
	@ViewInject(R.id.xidu) 
	private TextView xidu;
	
	@ViewInject(R.id.kangfu)
	private TextView kangfu;
	
	@ViewInject(R.id.huigui)
	private TextView huigui;
	
	@ViewInject(R.id.tuoshi)
	private TextView tuoshi;
	
	@ViewInject(R.id.middle)
	private TextView middle;
	
	@ViewInject(R.id.zhongzhi)
	private TextView zhongzhi;
	
	@ViewInject(R.id.chuguo)
	private TextView chuguo;
	
	@ViewInject(R.id.guanwai)
	private TextView guanwai;
	
	@ViewInject(R.id.zhuanyidi)
	private TextView zhuanyidi;

	@ViewInject(R.id.update_date)
	private TextView updateDate;
	
	//戒毒类型
	@ViewInject(R.id.layout_xidu)
	private View layoutXidu;
	
	@ViewInject(R.id.layout_kangfu)
	private View layoutKangfu;
	
	@ViewInject(R.id.layout_huigui)
	private View layoutHuigui;
	
	@ViewInject(R.id.layout_tuoshi)
	private View layoutTuoshi;
	
	@ViewInject(R.id.layout_middle)
	private View layoutMiddle;
	
	@ViewInject(R.id.layout_zhongzhi)
	private View layoutZhongzhi;
	
	@ViewInject(R.id.layout_chuguo)
	private View layoutChuguo;
	
	@ViewInject(R.id.layout_guanwai)
	private View layoutGuanwai;
	
	@ViewInject(R.id.layout_zhuanyidi)
	private View layoutZhuanyidi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// setStatusBarColor exists only from API 21 (LOLLIPOP). The two flags let the content draw
		// behind the status bar, which the transparent color then exposes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		// The view is set up before the request starts, so the counts fill in only when the
		// asynchronous response arrives.
		initView();
		getData();

	}

	/**
	 * Every category handler follows the same pattern: it puts a "type" key whose value matches
	 * the AnalysisInfo getter shown in that row (here comm_drug, displayed in xidu) and opens
	 * DrugerListActivity.
	 */
	@OnClick(R.id.layout_xidu)
	public void xidu(View view){
		Bundle args = new Bundle();
		args.putString("type", "comm_drug");
		CommonFuncUtil.goNextActivityWithArgs(MemberIndexActivity.this, DrugerListActivity.class, args,false);
	}

	/**
	 * "comm_recovery" matches getComm_recovery, shown in kangfu.
	 */
	@OnClick(R.id.layout_kangfu)
	public void kangfu(View view){
		Bundle args = new Bundle();
		args.putString("type", "comm_recovery");
		CommonFuncUtil.goNextActivityWithArgs(MemberIndexActivity.this, DrugerListActivity.class, args,false);
	}

	/**
	 * "expiration_return" matches getExpiration_return, shown in huigui.
	 */
	@OnClick(R.id.layout_huigui)
	public void huigui(View view){
		Bundle args = new Bundle();
		args.putString("type", "expiration_return");
		CommonFuncUtil.goNextActivityWithArgs(MemberIndexActivity.this, DrugerListActivity.class, args,false);
	}

	/**
	 * "transfer_to_other_places" matches getTransfer_to_other_places, shown in zhuanyidi.
	 */
	@OnClick(R.id.layout_zhuanyidi)
	public void zhuanyidi(View view){
		Bundle args = new Bundle();
		args.putString("type", "transfer_to_other_places");
		CommonFuncUtil.goNextActivityWithArgs(MemberIndexActivity.this, DrugerListActivity.class, args,false);
	}

	/**
	 * "uncontrol" matches getUncontrol, shown in tuoshi.
	 */
	@OnClick(R.id.layout_tuoshi)
	public void tuoshi(View view){
		Bundle args = new Bundle();
		args.putString("type", "uncontrol");
		CommonFuncUtil.goNextActivityWithArgs(MemberIndexActivity.this, DrugerListActivity.class, args,false);
	}

	/**
	 * "leave" matches getLeave, shown in chuguo.
	 */
	@OnClick(R.id.layout_chuguo)
	public void chuguo(View view){
		Bundle args = new Bundle();
		args.putString("type", "leave");
		CommonFuncUtil.goNextActivityWithArgs(MemberIndexActivity.this, DrugerListActivity.class, args,false);
	}

	/**
	 * "finish" matches getFinish, shown in zhongzhi.
	 */
	@OnClick(R.id.layout_zhongzhi)
	public void zhongzhi(View view){
		Bundle args = new Bundle();
		args.putString("type", "finish");
		CommonFuncUtil.goNextActivityWithArgs(MemberIndexActivity.this, DrugerListActivity.class, args,false);
	}

	/**
	 * "pause" matches getPause, shown in middle.
	 */
	@OnClick(R.id.layout_middle)
	public void middle(View view){
		Bundle args = new Bundle();
		args.putString("type", "pause");
		CommonFuncUtil.goNextActivityWithArgs(MemberIndexActivity.this, DrugerListActivity.class, args,false);
	}

	/**
	 * "outside" matches getOutside, shown in guanwai.
	 */
	@OnClick(R.id.layout_guanwai)
	public void guanwai(View view){
		Bundle args = new Bundle();
		args.putString("type", "outside");
		CommonFuncUtil.goNextActivityWithArgs(MemberIndexActivity.this, DrugerListActivity.class, args,false);
	}

	//点击返回按钮，关闭当前页面
	@OnClick(R.id.img_btn_left_side_button)
	public void back(View view){
		finish();
	}

	@Override
	public void initView() {
		super.initView();

	}

	/**
	 * 跳转到列表，显示社区所有的人员信息
	 * @param view
	 */

	@OnClick(R.id.btn_druger)
	public void getDruger(View view){
		CommonFuncUtil.goNextActivityWithNoArgs(MemberIndexActivity.this, MemberListCommunityActivity.class, false);
	}

	/**
	 * 跳转到列表，显示非社区的人员信息
	 * @param view
	 */
	@OnClick(R.id.btn_no_druger)
	public void getNoDruger(View view){
		CommonFuncUtil.goNextActivityWithNoArgs(MemberIndexActivity.this, MemberListNoCommunityActivity.class, false);
	}



	/**
	 * 从服务端请求分析数据
	 */
	private void getData(){
		// The request is sent with no parameters. The callback reads the "data" member as a JSON
		// string and lets fastjson map it onto AnalysisInfo.
		Net.post(this, GlobalSet.APP_SERVER_URL+"app.member/getAnalysisInfo",null,new NetCallBack() {
			@Override
			public void excute(JSONObject jsonObject) {
				AnalysisInfo analysisInfo = JSON.parseObject(jsonObject.optString("data"), AnalysisInfo.class);
				bindDataToUI(analysisInfo);
			}
		});
	}
	
	/**
	 * Appending "" turns each count into a String before it reaches setText. The update time goes
	 * through DateTimeUtil first.
	 */
	private void bindDataToUI(AnalysisInfo analysisInfo){
		community.setText(analysisInfo.getCommunity());
		totalNum.setText(analysisInfo.getTotal()+"");
		xidu.setText(analysisInfo.getComm_drug()+"");
		kangfu.setText(analysisInfo.getComm_recovery()+"");
		huigui.setText(analysisInfo.getExpiration_return()+"");
		tuoshi.setText(analysisInfo.getUncontrol()+"");
		middle.setText(analysisInfo.getPause()+"");
		zhongzhi.setText(analysisInfo.getFinish()+"");
		chuguo.setText(analysisInfo.getLeave()+"");
		guanwai.setText(analysisInfo.getOutside()+"");
		zhuanyidi.setText(analysisInfo.getTransfer_to_other_places()+"");
		updateDate.setText("更新时间："+DateTimeUtil.getDateFromTimestamp(analysisInfo.getUpdate_time()));
	}
	
}
