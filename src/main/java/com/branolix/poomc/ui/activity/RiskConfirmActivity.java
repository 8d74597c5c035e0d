/*
 * Shows one risk-assessment record for review and lets the user approve or reject it. onCreate
 * reads drug_id from the intent extras, sets the title and calls getdata. getdata fetches the
 * record from readAssess, parses it into riskBean and fills the text views. viewPic reads riskBean
 * and does nothing until the fetch has filled it with at least one file. The pass and no-pass
 * buttons post the same id to checkAssess with is_success set to 1 or 0, and the screen closes
 * once the server answers.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.RiskBean;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_risk_confirm)
public class RiskConfirmActivity extends BaseActivity {

	@ViewInject(R.id.titleExamConfirm)
	private TitleBarView mTitle;

	/**
	 * Taken from the drug_id extra. It is sent as id when reading the record and as
	 * danger_assess_id when posting the decision, so both calls address the same record.
	 */
	private int mDrugId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields. initView and the network callbacks write to these views,
		// so injection has to run first.
		ViewUtils.inject(this);
		mDrugId = getIntent().getExtras().getInt("drug_id");
		initView();
		getdata();
	}

	@OnClick(R.id.btnNoPass)
	public void nopass(View view) {
		changeState(0);
	}

	@OnClick(R.id.btnPass)
	public void pass(View view) {
		changeState(1);
	}

	@OnClick(R.id.iv_file)
	public void viewPic(View view) {
		// Guards against a tap before getdata has returned, or against a record with no files.
		// Only the first file is previewed.
		if (riskBean != null && riskBean.getUp_files() != null
				&& riskBean.getUp_files().size() > 0) {
			// 启动图片预览Activity
			Bundle bundle = new Bundle();
			// The preview gets a full URL built from the image base URL plus the file's stored
			// upload name.
			bundle.putString("bmpPath", GlobalSet.APP_IMAGE_URL
					+ riskBean.getUp_files().get(0).getDoc_upname().toString());
			CommonFuncUtil.goNextActivityWithArgs(this,
					ImagePreviewActivity.class, bundle, false);
		}
	}

	@ViewInject(R.id.btnPass)
	private Button btnPass;

	@ViewInject(R.id.btnNoPass)
	private Button btnNoPass;

	@ViewInject(R.id.tv_list_reason)
	private TextView tvListReason;

	@ViewInject(R.id.tv_list_result)
	private TextView tvListResult;

	@ViewInject(R.id.punish_start)
	private TextView tvPunishStart;

	@ViewInject(R.id.punish_end)
	private TextView tvPunishEnd;

	@ViewInject(R.id.final_start)
	private TextView tvFinalStart;

	@ViewInject(R.id.final_end)
	private TextView tvFinalEnd;

	@ViewInject(R.id.tv_behavior)
	private TextView tvBehavior;

	@ViewInject(R.id.tv_police_opinion)
	private TextView tvPoliceOpinion;

	@ViewInject(R.id.tv_shequ_opinion)
	private TextView tvShequOpinion;

	@ViewInject(R.id.tv_jindu_opinion)
	private TextView tvJinduOpinion;

	@ViewInject(R.id.tv_zongzhi_opinion)
	private TextView tvZongzhiOpinion;

	@ViewInject(R.id.tv_remark)
	private TextView tvRemark;

	@ViewInject(R.id.iv_file)
	private ImageView ivFile;

	@ViewInject(R.id.file_layout)
	private View fileView;

	/**
	 * Null until the readAssess response arrives. It is set in the getdata callback and read by
	 * viewPic.
	 */
	RiskBean riskBean;

	@Override
	public void initView() {
		super.initView();
		mTitle.setText("风险评估审核");

	}

	/**
	 * The toast and finish run only inside the callback, so the screen stays open until Net
	 * delivers a response.
	 */
	private void changeState(int is_success) {
		String url = GlobalSet.APP_SERVER_URL + "app.member/checkAssess";
		List<NetWorkParam> params = new ArrayList<NetWorkParam>();
		params.add(new NetWorkParam("danger_assess_id", mDrugId + "", false,
				"", ""));
		params.add(new NetWorkParam("is_success", is_success + "", false, "",
				""));
		Net.post(this, url, params, new NetCallBack() {

			@Override
			public void excute(JSONObject jsonRoot) {
				CommonFuncUtil.getToast(RiskConfirmActivity.this, "审核成功");
				finish();

			}
		});
	}

	private void getdata() {
		String url = GlobalSet.APP_SERVER_URL + "app.member/readAssess";
		List<NetWorkParam> params = new ArrayList<NetWorkParam>();
		params.add(new NetWorkParam("id", mDrugId + "", false, "", ""));

		Net.get(this, url, params, new NetCallBack() {

			@Override
			public void excute(JSONObject jsonRoot) {
				// The record sits under the data key, and fastjson maps its fields onto RiskBean
				// by name.
				JSONObject data = jsonRoot.optJSONObject("data");
				riskBean = JSON.parseObject(data.toString(), RiskBean.class);
				bindDataToUI(riskBean);

			}
		});
	}

	private void bindDataToUI(RiskBean bean) {
		if (bean != null) {
			// The file area is hidden for an empty list and otherwise shows the first file's
			// image. When up_files is null, the area keeps its layout visibility.
			if (bean.getUp_files() != null) {
				if (bean.getUp_files().size() == 0) {
					fileView.setVisibility(View.GONE);
				} else {
					fileView.setVisibility(View.VISIBLE);
					if (bean.getUp_files().size() > 0) {
						mApplication.mBitmapUtils.display(
								ivFile,
								GlobalSet.APP_IMAGE_URL
										+ bean.getUp_files().get(0)
												.getDoc_upname().toString());

					}
				}
			}
			tvPunishStart.setText(bean.getLast_punish_start_time());
			tvPunishEnd.setText(bean.getLast_punish_end_time());
			tvFinalStart.setText(bean.getLast_drug_start_time());
			tvFinalEnd.setText(bean.getLast_drug_end_time());
			tvBehavior.setText(bean.getPerformance());
			tvPoliceOpinion.setText(bean.getPolice_content());
			tvShequOpinion.setText(bean.getCommunity_content());
			tvJinduOpinion.setText(bean.getLeader_content());
			tvZongzhiOpinion.setText(bean.getGovernment_content());
			tvListReason.setText(bean.getGrade_reason_text());
			tvRemark.setText(bean.getContent());
			// drug_user_level values 1, 2 and 3 map to the high, middle and low labels. Any other
			// value leaves tvListResult unchanged.
			switch (bean.getDrug_user_level()) {
			case 1:
				tvListResult.setText("高");
				break;
			case 2:
				tvListResult.setText("中");
				break;
			case 3:
				tvListResult.setText("低");
				break;
			}
		}

	}

}
