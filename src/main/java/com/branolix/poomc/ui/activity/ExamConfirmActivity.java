/*
 * Shows one urine-test record, fetched by the "id" extra, and lets the reviewer pass or reject it.
 * onCreate injects the views, reads the id and requests the record; the network callback stores it
 * in mConfirmBean and fills the views, and a background thread builds a video thumbnail that
 * mHandler then puts on screen. The user-info, map, video and photo handlers build their targets
 * from the loaded record and do nothing until it has arrived. Passing or rejecting posts the
 * chosen state and the checked test result, then returns RESULT_CODE_EXAM to the caller and
 * closes.
 */
package com.branolix.poomc.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.SignConfirmBean;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.ImageTools;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.RoundCornerImageView;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_exam_confirm)
public class ExamConfirmActivity extends BaseActivity {
	@ViewInject(R.id.titleExamConfirm) private TitleBarView mTitleExamConfirm;
	@ViewInject(R.id.ivHeaderImg) private RoundCornerImageView mIvHeader;
	@ViewInject(R.id.tvUserName) private TextView mTvUserName;
	@ViewInject(R.id.addr) private TextView tvSignAddr;
	/**
	 * Passed to setResult only after the server accepts a pass or reject.
	 */
	public static final int RESULT_CODE_EXAM = 0X202;
	@ViewInject(R.id.tvTime1) private TextView worktime;
	@ViewInject(R.id.tvExamTime) private TextView mTvExamTime;
	@ViewInject(R.id.tvExceedDays) private TextView mTvExceedDays;
	@ViewInject(R.id.rdoBtnYang) private RadioButton mRdoBtnYang;
	@ViewInject(R.id.rdoBtnYin) private RadioButton mRdoBtnYin;
	@ViewInject(R.id.rdoGrpExamResult) private RadioGroup mRdoGrpExamResult;
	@ViewInject(R.id.tvDepartmentName) private TextView mTvDepartmentName;
	@ViewInject(R.id.tvDepartmentUserName) private TextView  mTvDepartmentUserName;
	@ViewInject(R.id.tvMethod) private TextView mTvMethod;
	@ViewInject(R.id.tvRemark) private TextView mTvRemark;
	@ViewInject(R.id.ivVideo) private ImageView mIvVideo;
	@ViewInject(R.id.ivPlay) private ImageView mIvPlay;
	@ViewInject(R.id.ivExamPhoto1) private ImageView mIvExamPhoto1;
	@ViewInject(R.id.ivExamPhoto2) private ImageView mIvExamPhoto2;
	@ViewInject(R.id.btnUserInfo) private Button mBtnUserInfo;
	@ViewInject(R.id.btnLoc) private Button mBtnLoc;
	@ViewInject(R.id.btnPass) private Button mBtnPass;
	@ViewInject(R.id.btnNoPass) private Button mBtnNoPass;
	/**
	 * Stays null until the getUrineInfo callback parses the record, which is why every click
	 * handler returns early while it is null.
	 */
	private SignConfirmBean mConfirmBean = null;
    @ViewInject(R.id.locationlayout)private View locationLayout;
	/**
	 * Written by the thumbnail thread and read by mHandler once message 1 arrives.
	 */
	Bitmap bitmap;
	/**
	 * Record id taken from the "id" extra by getdata.
	 */
	int id;
	/**
	 * Made with the no-argument constructor on the thread that builds the activity, so
	 * handleMessage runs there and may touch views; what 1 means the thumbnail is ready.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				mIvVideo.setImageBitmap(bitmap);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		initView();
		getdata();
		// Must follow getdata, since id is read there.
		getSignConfirmInfo(id);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getdata reads the new extras instead of those that first
		// started the screen.
		this.setIntent(intent);
		getdata();
	}
	private void getdata() {
		// Needs the intent to carry extras; getInt gives 0 if "id" is absent.
		id = getIntent().getExtras().getInt("id");
	}
	@Override
	public void initView() {
		super.initView();
		mTitleExamConfirm.setText("尿检确认");
		
	}
	@OnClick(R.id.btnUserInfo)
	public void onBtnUserInfoClick(View v){
		if (mConfirmBean == null) return;
		Bundle bundle = new Bundle();
		// Sends the drug user's id, not this record's id, to UserInfoActivity.
		bundle.putInt("id", mConfirmBean.getDrugUser().getId());
		CommonFuncUtil.goNextActivityWithArgs(this, UserInfoActivity.class, bundle, false);
	}
	@OnClick(R.id.btnLoc)
	public void onBtnLocClick(View v) {
		if (mConfirmBean == null) return;
		Bundle bundle = new Bundle();
		bundle.putString("drug_name", mConfirmBean.getDrug_name());
		bundle.putDouble("longitude", mConfirmBean.getLongitude());
		bundle.putDouble("latitude", mConfirmBean.getLatitude());
		bundle.putString("sign_address",mConfirmBean.getAddress());
		bundle.putString("sign_time",mConfirmBean.getSign_time());
		// The avatar path from the server is relative and gets the image host prefixed, as do the
		// video and photo paths below.
		bundle.putString("avatar_url",GlobalSet.APP_IMAGE_URL+mConfirmBean.getAvatar_url());
		CommonFuncUtil.goNextActivityWithArgs(this, MapActivity.class, bundle, false);
	}
	@OnClick(R.id.ivPlay)
	public void onIvPlayClick(View v) {
		if (mConfirmBean == null) return;
		goToVideoPlayActivity(GlobalSet.APP_IMAGE_URL+mConfirmBean.getVideo_url());
	}
	@OnClick(R.id.ivExamPhoto1)
	public void onIvPhoto1Click(View v) {
		if (mConfirmBean == null) return;
		goToImagePreviewActivity(GlobalSet.APP_IMAGE_URL+mConfirmBean.getPhoto1_url());
	}
	@OnClick(R.id.ivExamPhoto2)
	public void onIvPhoto2Click(View v) {
		if (mConfirmBean == null) return;
		goToImagePreviewActivity(GlobalSet.APP_IMAGE_URL+mConfirmBean.getPhoto2_url());
	}
	@OnClick(R.id.btnPass)
	public void onBtnPassClick(View v) {
		// State 1 is sent as doctype for a pass.
		changeState(1);
	}
	@OnClick(R.id.btnNoPass)
	public void onBtnNoPassClick(View v) {
		// State 2 is sent as doctype for a rejection.
		changeState(2);
	}
	private void changeState(final int state) {
		// Nothing is sent before the record has loaded, since its work id is sent.
		if (mConfirmBean == null) return;
		// One of the two result buttons must be checked before anything is sent.
		if(!(mRdoBtnYin.isChecked()||mRdoBtnYang.isChecked())){
			CommonFuncUtil.getToast(this, "尿检结果必须填写");
			return ;
		}
		String url = GlobalSet.APP_SERVER_URL + "app.member/confirmUrine";
		List<NetWorkParam> params = new ArrayList<NetWorkParam>();
		
		params.add(new NetWorkParam("work_id", mConfirmBean.getWork_id() + "", false, "", ""));
		params.add(new NetWorkParam("doctype", state + "", false, "", ""));
		// Sends 0 when Yin is checked and 1 otherwise, the same mapping bindDataToUI uses to check
		// the buttons.
		params.add(new NetWorkParam("examination", mRdoBtnYin.isChecked()?"0":"1", false, "", ""));
		Net.post(this, url, params, new NetCallBack() {
			@Override
			public void excute(JSONObject response) {
				CommonFuncUtil.getToast(ExamConfirmActivity.this, "审核成功");
				// Lets the starting screen see the review finished before this one closes.
				setResult(RESULT_CODE_EXAM);
				finish();
			}
		});
	}
	private void getSignConfirmInfo(int id) {
		String url = GlobalSet.APP_SERVER_URL + "app.member/getUrineInfo";
		List<NetWorkParam> params = new ArrayList<NetWorkParam>();
		params.add(new NetWorkParam("id", id + "", false, "", ""));
		Net.get(this, url, params, new NetCallBack() {
			@Override
			public void excute(JSONObject response) {
				// The record sits under the response's "data" key and is parsed with fastjson.
				mConfirmBean = JSON.parseObject(response.optString("data"), SignConfirmBean.class);
				bindDataToUI(mConfirmBean);
			}
		});
	}
	private void bindDataToUI(final SignConfirmBean confirmBean) {
		mApplication.mBitmapUtils.display(mIvHeader, GlobalSet.APP_IMAGE_URL+confirmBean.getAvatar_url());
		mTvUserName.setText(confirmBean.getDrug_name());
		tvSignAddr.setText(confirmBean.getAddress());
		worktime.setText(confirmBean.getWork_time());
		// Removes every "00:00:00" so a midnight sign time shows only its date part, keeping the
		// space before it; other times are shown whole.
		if (confirmBean.getSign_time().contains("00:00:00")) {
			mTvExamTime.setText(confirmBean.getSign_time().replace("00:00:00", ""));
		}else {
			mTvExamTime.setText(confirmBean.getSign_time());
		}
		// Any value other than 0 or 1 leaves both buttons as they were.
		if(confirmBean.getExamination()==0){
			mRdoBtnYin.setChecked(true);
			mRdoBtnYang.setChecked(false);
		}
		if(confirmBean.getExamination()==1){
			mRdoBtnYin.setChecked(false);
			mRdoBtnYang.setChecked(true);
		}
		// A difference of 3 shows "3天"; zero or negative shows "0天".
		if (confirmBean.getWork_time_diff() > 0) {
			mTvExceedDays.setText(confirmBean.getWork_time_diff()+"天");
		} else {
			mTvExceedDays.setText("0天");
		}
       
		mTvDepartmentName.setText(confirmBean.getDepartment_name());
		mTvDepartmentUserName.setText(confirmBean.getDepartment_username());
		mTvMethod.setText(confirmBean.getTest_method());
		mTvRemark.setText(confirmBean.getRemark());
		mApplication.mBitmapUtils.display(mIvExamPhoto1,GlobalSet.APP_IMAGE_URL+confirmBean.getPhoto1_url());
		mApplication.mBitmapUtils.display(mIvExamPhoto2,GlobalSet.APP_IMAGE_URL+ confirmBean.getPhoto2_url());
		//启动子线程,获取视频的截图
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because it reads the video from the network; 480 and
				// 480 are passed as the thumbnail size.
				bitmap = ImageTools.createVideoThumbnail(GlobalSet.APP_IMAGE_URL+confirmBean.getVideo_url(), 480, 480);
				// Hands the bitmap over to mHandler, which sets it on mIvVideo.
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	private void goToImagePreviewActivity(String path) {
		Bundle bundle = new Bundle();
		// ImagePreviewActivity receives the full URL under "bmpPath".
		bundle.putString("bmpPath", path);
		CommonFuncUtil.goNextActivityWithArgs(ExamConfirmActivity.this, ImagePreviewActivity.class, bundle, false);
	}
	private void goToVideoPlayActivity(String path) {
		// An empty path starts nothing; otherwise the player gets it as the "path" extra.
		if(!TextUtils.isEmpty(path)){
			startActivity(new Intent(ExamConfirmActivity.this, VideoPlayerActivity.class).putExtra("path", path));
		}
		
	}
}
