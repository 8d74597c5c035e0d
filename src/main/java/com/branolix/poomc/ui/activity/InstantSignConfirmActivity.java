/*
 * Shows the details of one task and lets the user pass or reject it. getdata reads the task id
 * from the id extra into work_id, in both onCreate and onNewIntent. getSignConfirmInfo then posts
 * work_id to getTempView and stores the parsed SignConfirmBean. bindDataToUI displays that bean,
 * and the click handlers read it for navigation. Pass and reject post work_id with is_pass 1 or 0
 * to checkup, then set RESULT_CODE_SIGN and finish, while a background thread builds a video
 * thumbnail and hands it to the main thread through mHandler.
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

@ContentView(R.layout.activity_sign_confirm)
public class InstantSignConfirmActivity extends BaseActivity {

    @ViewInject(R.id.titleExamConfirm)
    private TitleBarView mTitleExamConfirm;
    @ViewInject(R.id.ivHeaderImg)
    private RoundCornerImageView mIvHeader;
    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;

    // 签到时间
    @ViewInject(R.id.tvExamTime)
    private TextView mTvExamTime;
    // 截止时间
    @ViewInject(R.id.tvTime1)
    private TextView worktime;

    // 视频按钮
    @ViewInject(R.id.ivPlay)
    private ImageView mIvPlay;
    // 视频
    @ViewInject(R.id.ivVideo)
    private ImageView mIvVideo;
    @ViewInject(R.id.ivExamPhoto1)
    private ImageView mIvExamPhoto1;
    // 签名图片
    @ViewInject(R.id.ivSignatureImage)
    private ImageView signPic;
    // 签到地点
    @ViewInject(R.id.addr)
    private TextView tvSignAddr;
    @ViewInject(R.id.tvExceedDays)
    private TextView mTvExceedDays;
    @ViewInject(R.id.tvDepartmentName)
    private TextView mTvDepartmentName;
    @ViewInject(R.id.tvDepartmentUserName)
    private TextView mTvDepartmentUserName;
    @ViewInject(R.id.btnUserInfo)
    private Button mBtnUserInfo;
    @ViewInject(R.id.locationlayout)
    private View locationLayout;
    @ViewInject(R.id.btnLoc)
    private Button mBtnLoc;
    @ViewInject(R.id.rdoBtnYang)
    private RadioButton mRdoBtnYang;
    @ViewInject(R.id.rdoBtnYin)
    private RadioButton mRdoBtnYin;
    @ViewInject(R.id.rdoGrpExamResult)
    private RadioGroup mRdoGrpExamResult;

    @ViewInject(R.id.btnPass)
    private Button mBtnPass;
    @ViewInject(R.id.btnNoPass)
    private Button mBtnNoPass;
    /** 服务端返回的签到确认信息Bean */
    private SignConfirmBean mConfirmBean = null;
    
    /**
     * Returned through setResult after a checkup response, just before the screen finishes.
     */
    public static final int RESULT_CODE_SIGN = 514;
    
    /**
     * Filled from the id extra; both getTempView and checkup send it, so getdata must run before
     * either request.
     */
    int work_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Views are injected before initView uses the title bar.
        ViewUtils.inject(this);

        initView();
        // getdata comes first because getSignConfirmInfo sends the work_id it sets.
        getdata();
        getSignConfirmInfo();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replacing the stored intent lets getdata read the new extras; the new task's details are
    	// then fetched, and its work_id applies to the next checkup request.
    	setIntent(intent);
    	
    	getdata();
    	getSignConfirmInfo();
    }
    
    private void getdata() {//获得传递过来的参数
		// getInt returns 0 when the extras hold no id key, and that 0 is then sent as work_id.
		work_id = getIntent().getExtras().getInt("id");
	}

    @Override
    public void initView() {

        super.initView();
        mTitleExamConfirm.setText("签到确认");
    }

    /**
     * The click handlers below read mConfirmBean, which is only set once the detail response has
     * arrived; until then they do nothing.
     */
    @OnClick(R.id.btnUserInfo)
    public void onBtnUserInfoClick(View view) {

        if (mConfirmBean == null) return;
        Bundle bundle = new Bundle();
        // The user screen receives the id of the bean's nested drug user, not the task's work_id.
        bundle.putInt("id", mConfirmBean.getDrugUser().getId());

        CommonFuncUtil.goNextActivityWithArgs(InstantSignConfirmActivity.this, UserInfoActivity.class, bundle, false);
    }

    @OnClick(R.id.btnLoc)
    public void onBtnLocClick(View view) {

        if (mConfirmBean == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("drug_name", mConfirmBean.getDrug_name());
        bundle.putDouble("longitude", mConfirmBean.getLongitude());
        bundle.putDouble("latitude", mConfirmBean.getLatitude());
        bundle.putString("sign_address", mConfirmBean.getSign_address());
        // The sign_time key is filled from the bean's reality time, not from the sign_time field
        // this screen displays.
        bundle.putString("sign_time", mConfirmBean.getReality_time());
        // Here the avatar path is sent already joined to the image server base, so the map screen
        // receives a full URL.
        bundle.putString("avatar_url", GlobalSet.APP_IMAGE_URL + mConfirmBean.getAvatar_url());
        CommonFuncUtil.goNextActivityWithArgs(InstantSignConfirmActivity.this, MapActivity.class, bundle, false);
    }

    @OnClick(R.id.ivPlay)
    public void onIvPlayClick(View view) {

        if (mConfirmBean == null) return;
        // The relative video path is joined to the image server base, the same way photo paths
        // are.
        goToVideoPlayActivity(GlobalSet.APP_IMAGE_URL + mConfirmBean.getVideo_url());
    }

    @OnClick(R.id.ivExamPhoto1)
    public void onIvPhoto1Click(View view) {

        if (mConfirmBean == null) return;
        goToImagePreviewActivity(GlobalSet.APP_IMAGE_URL + mConfirmBean.getPhoto1_url());

    }

    @OnClick(R.id.ivSignatureImage)
    public void onIvSignatureImageClick(View view) {

        if (mConfirmBean == null) return;
        goToImagePreviewActivity(GlobalSet.APP_IMAGE_URL + mConfirmBean.getSignature_url());

    }

    @OnClick(R.id.btnPass)
    public void onBtnPassClick(View v) {
    	// Pass sends is_pass 1. Unlike the navigation handlers, this one does not check
    	// mConfirmBean, since checkup needs only work_id.
    	changeState(1);
    }

    @OnClick(R.id.btnNoPass)
    public void onBtnNoPassClick(View v) {
    	// Reject sends is_pass 0 for the same work_id.
    	changeState(0);
    }
    
    private void changeState(int is_pass) {
    	String requestUrl =  GlobalSet.APP_SERVER_URL + "app.member/checkup";
		List<NetWorkParam> params = new ArrayList<NetWorkParam>();
		params.add(new NetWorkParam("work_id", work_id + "", false, "", ""));
		params.add(new NetWorkParam("is_pass", is_pass + "", false, "", ""));

		Net.post(this, requestUrl, params, new NetCallBack()
		{
			@Override
			public void excute(JSONObject jsonObject)
			{
				// Once the callback runs, it shows a toast, sets RESULT_CODE_SIGN and closes this
				// screen, so nothing here is refreshed.
				CommonFuncUtil.getToast(InstantSignConfirmActivity.this, "审核成功");
				setResult(RESULT_CODE_SIGN);
				finish();
			}
		});
    }

    /**
     * 获取签到确认信息
     */
    private void getSignConfirmInfo() {

        // 参数:work_id
        String url = GlobalSet.APP_SERVER_URL
                + "app.member/getTempView";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("work_id", work_id + "", false, "", ""));

        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject jsonObject) {
                // The data field's JSON text is parsed by fastjson. Storing the bean before
                // binding is what makes the click handlers start responding.
                mConfirmBean = JSON.parseObject(jsonObject.optString("data"), SignConfirmBean.class);
                bindDataToUI(mConfirmBean);
            }
        });
    }

    /**
     * 将数据绑定到UI显示
     *
     * @param dataBean
     */
    private void bindDataToUI(final SignConfirmBean dataBean) {

        mApplication.mBitmapUtils.display(mIvHeader, GlobalSet.APP_IMAGE_URL
                + dataBean.getAvatar_url());
        mTvUserName.setText(dataBean.getDrug_name());
        tvSignAddr.setText(dataBean.getSign_address());
        worktime.setText("截止时间：" + dataBean.getWork_time_text());
        // A sign time holding a midnight time part is shown with the substring 00:00:00 removed,
        // which leaves the date part and its trailing space.
        if(dataBean.getSign_time().contains("00:00:00")){
        	mTvExamTime.setText(dataBean.getSign_time().replace("00:00:00", ""));
        }
        else{
        	mTvExamTime.setText(dataBean.getSign_time());
        }
        // Only a positive difference is shown as is: 3 gives 3天, while 0 or any negative value
        // gives 0天.
        if (dataBean.getWork_time_diff() > 0) {
            mTvExceedDays.setText(dataBean.getWork_time_diff() + "天");
        } else {
            mTvExceedDays.setText("0天");
        }
        mApplication.mBitmapUtils.display(mIvExamPhoto1, GlobalSet.APP_IMAGE_URL
                + dataBean.getPhoto1_url());
        mApplication.mBitmapUtils.display(signPic, GlobalSet.APP_IMAGE_URL
                + dataBean.getSignature_url());


        // The thumbnail is built on a separate thread, off the main thread. The result goes into
        // the bitmap field, and the ImageView is set only from mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A 480 by 480 thumbnail is requested from the full video URL.
                bitmap = ImageTools.createVideoThumbnail(GlobalSet.APP_IMAGE_URL
                        + dataBean.getVideo_url(), 480, 480);
                // Message 1 tells the handler the bitmap field is ready to show.
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /*Handler to refresh UI*/
    Bitmap bitmap;
    /**
     * This handler is created as a field while the activity is constructed, so it is bound to the
     * main thread's looper and handleMessage runs there. Only what value 1 is acted on.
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


    /**
     * 打开图片预览页面
     *
     * @param imagePath
     */
    private void goToImagePreviewActivity(String imagePath) {
        // 打开图片预览页面
        Bundle bundle = new Bundle();
        // The full image URL is passed to the preview screen under the bmpPath key.
        bundle.putString("bmpPath", imagePath);
        CommonFuncUtil.goNextActivityWithArgs(InstantSignConfirmActivity.this,
                ImagePreviewActivity.class, bundle, false);
    }

    /**
     * 跳转到视频播放页面
     * @param path
     */
    private void goToVideoPlayActivity(String path) {

        // An empty path returns without starting the player.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        startActivity(new Intent(this, VideoPlayerActivity.class).putExtra(
                "path", path));
    }
}
