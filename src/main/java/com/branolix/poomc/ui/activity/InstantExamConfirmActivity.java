/*
 * Shows the details of one urine-test task for review and sends a pass or fail verdict. onCreate
 * reads work_id from the intent and posts getTempView; the response is parsed into mConfirmBean
 * and bound to the views. A worker thread builds the video thumbnail and hands it back through
 * mHandler. The user-info, map, photo and video handlers read mConfirmBean and return early until
 * it is set. Pass and fail both go through changeState, which requires a checked result button,
 * posts the verdict to checkup, then sets RESULT_CODE_EXAM and finishes.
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

/**
* 描述：尿检确认信息
*/
@ContentView(R.layout.activity_exam_confirm)
public class InstantExamConfirmActivity extends BaseActivity {
	/**
	 * Set as the result after a successful checkup request.
	 */
	public static final int RESULT_CODE_EXAM = 514;
	@ViewInject(R.id.titleExamConfirm)
	private TitleBarView mTitleExamConfirm;
	@ViewInject(R.id.ivHeaderImg)
	private RoundCornerImageView mIvHeader;
	@ViewInject(R.id.tvUserName)
	private TextView mTvUserName;
	@ViewInject(R.id.tvTime1)
	private TextView worktime;
	@ViewInject(R.id.tvExamTime)
	private TextView mTvExamTime;
	@ViewInject(R.id.tvExceedDays)
	private TextView mTvExceedDays;
	@ViewInject(R.id.tvDepartmentName)
	private TextView mTvDepartmentName;
	@ViewInject(R.id.tvDepartmentUserName)
	private TextView mTvDepartmentUserName;
	@ViewInject(R.id.tvMethod)
	private TextView mTvMethod;
	@ViewInject(R.id.tvRemark)
	private TextView mTvRemark;
	@ViewInject(R.id.ivExamPhoto1)
	private ImageView mIvExamPhoto1;
	@ViewInject(R.id.ivExamPhoto2)
	private ImageView mIvExamPhoto2;
	@ViewInject(R.id.ivVideo)
	private ImageView mIvVideo;
	@ViewInject(R.id.btnLoc)
	private Button mBtnLoc;
	@ViewInject(R.id.rdoGrpExamResult)
	private RadioGroup mRdoGrpExamResult;
	@ViewInject(R.id.rdoBtnYin)
	private RadioButton mRdoBtnYin;
	@ViewInject(R.id.rdoBtnYang)
	private RadioButton mRdoBtnYang;
	@ViewInject(R.id.btnNoPass)
	private Button mBtnNoPass;
	@ViewInject(R.id.btnPass)
	private Button mBtnPass;
	@ViewInject(R.id.addr)
	private TextView tvSignAddr;
	/** 人员信息 */
	@ViewInject(R.id.btnUserInfo)
	private Button mBtnUserInfo;
	/** 数据对象 */
	private SignConfirmBean mConfirmBean = null;
	//预览视频
	@ViewInject(R.id.ivPlay)
	private ImageView mIvPlay;
	/**工作id*/
	int work_id;
	/**
	 * Written by the thumbnail thread and read on the main thread in mHandler once message 1
	 * arrives.
	 */
	Bitmap bitmap ;
	@ViewInject(R.id.locationlayout)
	private View locationLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// getdata must run before getSignConfirmInfo, because the request sends work_id.
		initView();
		getdata();
		getSignConfirmInfo();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// setIntent makes getdata read the new intent's id; the details of that task are fetched again.
	setIntent(intent);
	getdata();
	getSignConfirmInfo();
	} 

	/*
	 * 获取传递过来的数据
	 * */
	private void getdata() {
			// getInt returns 0 if the extras hold no "id" key.
			work_id = getIntent().getExtras().getInt("id");
	}

	@Override
	public void initView() {
		super.initView();
		mTitleExamConfirm.setText("尿检确认");
	}

	/**
	 * 描述：人员信息按钮点击事件无参
	 */
	@OnClick(R.id.btnUserInfo)
	public void onBtnUserInfoClick(View v) {
		if (mConfirmBean == null) return;
		Bundle bundle = new Bundle();
		// The click handlers read mConfirmBean, which is set only when the getTempView response
		// arrives; until then they do nothing.
		bundle.putInt("id", mConfirmBean.getDrugUser().getId());
		CommonFuncUtil.goNextActivityWithArgs(InstantExamConfirmActivity.this, UserInfoActivity.class, bundle, false);
	}

	/**
	 * 描述：查看位置点击事件无参
	 */
	@OnClick(R.id.btnLoc)
	public void onBtnLocClick(View v) {
		if (mConfirmBean == null) return;
		Bundle bundle = new Bundle();
		bundle.putString("drug_name", mConfirmBean.getDrug_name());
		// The map screen gets the sign location, address and time, and a full avatar URL built
		// from the image base URL.
		bundle.putDouble("longitude", mConfirmBean.getLongitude());
		bundle.putDouble("latitude", mConfirmBean.getLatitude());
		bundle.putString("sign_address", mConfirmBean.getAddress());
		bundle.putString("sign_time", mConfirmBean.getSign_time());
		bundle.putString("avatar_url", GlobalSet.APP_IMAGE_URL + mConfirmBean.getAvatar_url());
		CommonFuncUtil.goNextActivityWithArgs(InstantExamConfirmActivity.this, MapActivity.class, bundle, false);
	}

	/**
	 * 描述：播放图片控件点击事件无参
	 */
	@OnClick(R.id.ivPlay)
	public void onIvPlayClick(View v) {
		if (mConfirmBean == null) return;
		goToVideoPlayActivity(GlobalSet.APP_IMAGE_URL + mConfirmBean.getVideo_url());
	}

	/**
	 * 描述：查看照片1图片控件点击事件无参
	 */
	@OnClick(R.id.ivExamPhoto1)
	public void onIvPhoto1Click(View v) {
		if (mConfirmBean == null) return;
		goToImagePreviewActivity(GlobalSet.APP_IMAGE_URL + mConfirmBean.getPhoto1_url());
	}

	/**
	 * 描述：查看照片2图片控件点击事件无参
	 */
	@OnClick(R.id.ivExamPhoto2)
	public void onIvPhoto2Click(View v) {
		if (mConfirmBean == null) return;
		goToImagePreviewActivity(GlobalSet.APP_IMAGE_URL + mConfirmBean.getPhoto2_url());
	}

	/**
	 * 描述：合格按钮点击事件无参
	 */
	@OnClick(R.id.btnPass)
	public void onBtnPassClick(View v) {
		// is_pass is sent as 1 for pass and 2 for fail.
		changeState(1);
	}

	/**
	 * 描述：不合格按钮点击事件无参
	 */
	@OnClick(R.id.btnNoPass)
	public void onBtnNoPassClick(View v) {
		changeState(2);
	}

	/**
	 * 更改状态
	 * 
	 * @param state
	 *            是否合格
	 */
	private void changeState(int state) {
		// A result must be chosen first; otherwise only a toast is shown and nothing is sent.
		if(!mRdoBtnYin.isChecked()&&!mRdoBtnYang.isChecked()){
			CommonFuncUtil.getToast(InstantExamConfirmActivity.this, "尿检结果必须填写");
			return;
		}
		String url = GlobalSet.APP_SERVER_URL + "app.member/checkup";
		List<NetWorkParam> params = new ArrayList<NetWorkParam>();
		params.add(new NetWorkParam("work_id", "" + work_id, false, "", ""));
		params.add(new NetWorkParam("is_pass", "" + state, false, "", ""));
		// examination is 0 when mRdoBtnYin is checked, else 1; bindDataToUI uses the same mapping
		// when it reads the value back.
		if(mRdoBtnYin.isChecked()){
			params.add(new NetWorkParam("examination", "0", false, "", ""));
		}else{
			params.add(new NetWorkParam("examination", "1", false, "", ""));
		}
		Net.post(this, url, params, new NetCallBack() {

			@Override
			public void excute(JSONObject response) {
				// The toast, result code and finish run only once the Net callback fires.
				CommonFuncUtil.getToast(InstantExamConfirmActivity.this, "审核成功");
				//发送状态码，使列表更新
				setResult(RESULT_CODE_EXAM);
				finish();
			}
		});
	}

	/**
	 * 获取尿检确认信息
	 */
	private void getSignConfirmInfo() {
		String url = GlobalSet.APP_SERVER_URL + "app.member/getTempView";
		List<NetWorkParam> params = new ArrayList<NetWorkParam>();
		params.add(new NetWorkParam("work_id", "" + work_id, false, "", ""));
		Net.post(this, url, params, new NetCallBack() {

			@Override
			public void excute(JSONObject response) {
				// The "data" field is read as JSON text and parsed by fastjson into the bean the
				// click handlers use.
				mConfirmBean = JSON.parseObject(response.optString("data"), SignConfirmBean.class);
				bindDataToUI(mConfirmBean);
			}
		});
	}
	/**
	 * 描述：将数据绑定到界面
	 * 
	 * @param bean
	 */
	private void bindDataToUI(SignConfirmBean bean) {
		this.mApplication.mBitmapUtils.display(mIvHeader, GlobalSet.APP_IMAGE_URL + bean.getAvatar_url());
		this.mTvUserName.setText(bean.getDrug_name());
		this.tvSignAddr.setText(bean.getAddress());
		this.worktime.setText(bean.getWork_time());
		// A sign_time holding "00:00:00" is shown with that text removed, so a midnight timestamp
		// shows only its date part.
		if(bean.getSign_time().contains("00:00:00")){
			this.mTvExamTime.setText(bean.getSign_time().replace("00:00:00", ""));
		}else {
			this.mTvExamTime.setText(bean.getSign_time());
		}
		// Examination 0 checks mRdoBtnYin and 1 checks mRdoBtnYang; any other value leaves both
		// buttons as they were.
		if(bean.getExamination() ==0){
			this.mRdoBtnYin.setChecked(true);
			this.mRdoBtnYang.setChecked(false);
		}
		if(bean.getExamination() ==1){
			this.mRdoBtnYin.setChecked(false);
			this.mRdoBtnYang.setChecked(true);
		}
		

		// Only positive overdue counts are shown as is: 3 gives "3天", while 0 or -2 gives "0天".
		if (bean.getWork_time_diff() > 0) {
			this.mTvExceedDays.setText(bean.getWork_time_diff() + "天");
		} else {
			this.mTvExceedDays.setText("0天");
		}
		this.mTvDepartmentName.setText(bean.getDepartment_name());
		this.mTvDepartmentUserName.setText(bean.getDepartment_username());
		this.mTvMethod.setText(bean.getTest_method());
		this.mTvRemark.setText(bean.getRemark());
		this.mApplication.mBitmapUtils.display(mIvExamPhoto1, GlobalSet.APP_IMAGE_URL + bean.getPhoto1_url());
		this.mApplication.mBitmapUtils.display(mIvExamPhoto2, GlobalSet.APP_IMAGE_URL + bean.getPhoto2_url());
		/*在子线程中获取视频缩略图，并在主线程中更新显示*/
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread with 480 and 480 passed as size arguments; the result
				// is stored in the field before message 1 is sent.
				bitmap = ImageTools.createVideoThumbnail(GlobalSet.APP_IMAGE_URL + bean.getVideo_url(), 480, 480);
		    	mHandler.sendEmptyMessage(1);
			}
		}).start();
		
	}
	//处理子线程发送来的消息
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Only message 1 is handled: it shows the thumbnail the worker thread stored.
			if(msg.what == 1){
			
			 mIvVideo.setImageBitmap(bitmap);
			}
		}
		
	};

	/**
	 * 描述：跳转至图片预览活动
	 * @param bmpPath
	 */
	private void goToImagePreviewActivity(String bmpPath) {
		Bundle bundle = new Bundle();
		bundle.putString("bmpPath", bmpPath);
		CommonFuncUtil.goNextActivityWithArgs(InstantExamConfirmActivity.this, ImagePreviewActivity.class, bundle, false);
	}
	
	/**
	 * Does nothing for a null or empty path.
	 */
	private void goToVideoPlayActivity(String path){
		if (!TextUtils.isEmpty(path)) {
			// Starts the player directly with the URL in the "path" extra.
			startActivity(new Intent(InstantExamConfirmActivity.this, VideoPlayerActivity.class).putExtra("path", path));
		}
	}
}
