/*
 * Shows the details of one sign-in work item and lets the user approve or reject it. The item id
 * comes from the "id" extra of the launching intent, or of a later intent delivered to this
 * activity; getSignConfirmInfo then loads the details into mConfirmBean and bindDataToUI fills the
 * views. The video thumbnail is built on a background thread and handed to mHandler, which sets it
 * on the main thread. The pass and no-pass buttons post the verdict with the same id, then set
 * RESULT_CODE_SIGN and close. The photo, signature, video, location and profile buttons open other
 * screens using fields of mConfirmBean.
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
public class SignConfirmActivity extends BaseActivity {
    @ViewInject(R.id.titleExamConfirm)
    private TitleBarView mTitleExamConfirm;
    @ViewInject(R.id.ivHeaderImg)
    private RoundCornerImageView mIvHeader;
    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;
    @ViewInject(R.id.tvTime1)
    private TextView worktime;

    @ViewInject(R.id.tvDepartmentName)
    private TextView mTvDepartmentName;
    @ViewInject(R.id.tvDepartmentUserName)
    private TextView mTvDepartmentUserName;
    @ViewInject(R.id.tvExamTime)
    private TextView mTvExamTime;
    @ViewInject(R.id.tvExceedDays)
    private TextView mTvExceedDays;
    @ViewInject(R.id.ivExamPhoto1)
    private ImageView mIvExamPhoto1;
    @ViewInject(R.id.rdoBtnYin)
    private RadioButton mRdoBtnYin;
    @ViewInject(R.id.rdoBtnYang)
    private RadioButton mRdoBtnYang;
    @ViewInject(R.id.rdoGrpExamResult)
    private RadioGroup mRdoGrpExamResult;
    @ViewInject(R.id.btnPass)
    private Button mBtnPass;
    @ViewInject(R.id.btnNoPass)
    private Button mBtnNoPass;
    @ViewInject(R.id.btnUserInfo)
    private Button mBtnUserInfo;
    @ViewInject(R.id.locationlayout)
    private View locationLayout;
    @ViewInject(R.id.btnLoc)
    private Button mBtnLoc;
    @ViewInject(R.id.ivVideo)
    private ImageView mIvVideo;
    @ViewInject(R.id.ivPlay)
    private ImageView mIvPlay;
    @ViewInject(R.id.ivSignatureImage)
    private ImageView signPic;
    /**
     * Parsed from the details response and replaced each time the details load again.
     */
    private SignConfirmBean mConfirmBean = null;
    /**
     * Passed to setResult after a successful approve or reject, so the opening screen can tell
     * that a verdict was sent.
     */
    public static final int RESULT_CODE_SIGN = 0x202;
    /**
     * Community work id read from the intent; both the details and the checkSign requests send it.
     */
    int id;
    @ViewInject(R.id.addr)
    private TextView tvSignAddr;
    /**
     * Written by the thumbnail thread and read by mHandler once message 1 arrives.
     */
    Bitmap bitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initView();
        getdata();
        // getdata must run before this call because the request sends the id field that getdata
        // sets.
        getSignConfirmInfo(id);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent becomes the one getIntent returns, so getdata reads its id. Its details
        // are loaded, and later approve or reject calls send that id.
        setIntent(intent);
        getdata();
        getSignConfirmInfo(id);
    }
    private void getdata()
    {
        // Bundle.getInt returns 0 when the "id" key is absent.
        id = getIntent().getExtras().getInt("id");
    }

    // Shows the video thumbnail once the background thread has created it
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled; bindDataToUI's background thread sends it after creating
            // the thumbnail.
            switch (msg.what) {
                case 1:
                    mIvVideo.setImageBitmap(bitmap);
                    break;
            }
        }
    };
    @Override
    public void initView() {
        super.initView();
        mTitleExamConfirm.setText("签到确认");
    }

    @OnClick(R.id.btnUserInfo)
    public void onBtnUserInfoClick(View view) {
        if (mConfirmBean == null) return;
        Bundle b = new Bundle();
        // Handlers that read mConfirmBean work only after the details response has arrived, since
        // it stays null until then; before that they do nothing.
        b.putInt("id", mConfirmBean.getDrugUser().getId());
        CommonFuncUtil.goNextActivityWithArgs(this, UserInfoActivity.class, b, false);
    }

    @OnClick(R.id.btnLoc)
    public void onBtnLocClick(View view) {
        if (mConfirmBean == null) return;
        Bundle b = new Bundle();
        b.putString("drug_name", mConfirmBean.getDrug_name());
        // The map screen receives the coordinates, the address, the reality time as sign_time and
        // the full avatar URL.
        b.putDouble("longitude", mConfirmBean.getLongitude());
        b.putDouble("latitude", mConfirmBean.getLatitude());
        b.putString("sign_address", mConfirmBean.getSign_address());
        b.putString("sign_time", mConfirmBean.getReality_time());
        b.putString("avatar_url", GlobalSet.APP_IMAGE_URL + mConfirmBean.getAvatar_url());
        CommonFuncUtil.goNextActivityWithArgs(this, MapActivity.class, b, false);
    }

    @OnClick(R.id.ivPlay)
    public void onIvPlayClick(View view) {
        if (mConfirmBean == null) return;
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
    public void onBtnPassClick(View view) {
        // Approve sends is_success=1; the no-pass button below sends 0.
        changeState(1);
    }

    @OnClick(R.id.btnNoPass)
    public void onBtnNoPassClick(View view) {
        changeState(0);
    }

    private void changeState(final int state) {
        String url = GlobalSet.APP_SERVER_URL + "app.sign/checkSign";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        // The id comes from the intent rather than mConfirmBean, so a verdict can be sent before
        // the details response arrives.
        params.add(new NetWorkParam("community_work_id", id + "", false, "", ""));
        params.add(new NetWorkParam("is_success", state + "", false, "", ""));
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {
                CommonFuncUtil.getToast(SignConfirmActivity.this, "审核成功");
                setResult(RESULT_CODE_SIGN );
                finish();
            }
        });
    }

    private void getSignConfirmInfo(int workId) {
        String url = GlobalSet.APP_SERVER_URL + "app.sign/details";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("community_work_id", workId + "", false, "", ""));
        Net.get(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {
                // The object under "data" is parsed into the bean and bound to the views at once.
                mConfirmBean = JSON.parseObject(response.optString("data"), SignConfirmBean.class);
                bindDataToUI(mConfirmBean);
            }
        });
    }

    private void bindDataToUI(final SignConfirmBean confirmBean) {
        mApplication.mBitmapUtils.display(mIvHeader, GlobalSet.APP_IMAGE_URL + confirmBean.getAvatar_url());
        mTvUserName.setText(confirmBean.getDrug_name());
        tvSignAddr.setText(confirmBean.getSign_address());
        worktime.setText("截止时间："+confirmBean.getWork_time());

        // A time that carries a zero clock part, such as "X 00:00:00", is shown as "X " with the
        // clock removed.
        if (confirmBean.getReality_time().contains("00:00:00")) {
            mTvExamTime.setText(confirmBean.getReality_time().replace("00:00:00", ""));
        } else {
            mTvExamTime.setText(confirmBean.getReality_time());
        }

        // For example, a diff of 3 shows "3天", while 0 or -2 shows "0天".
        if(confirmBean.getWork_time_diff() > 0) {
            mTvExceedDays.setText(confirmBean.getWork_time_diff() + "天");
        } else {
            mTvExceedDays.setText("0天");
        }

        mApplication.mBitmapUtils.display(mIvExamPhoto1, GlobalSet.APP_IMAGE_URL + confirmBean.getPhoto1_url());
        mApplication.mBitmapUtils.display(signPic,  GlobalSet.APP_IMAGE_URL + confirmBean.getSignature_url());
        // The thumbnail is decoded from the video URL at a 480 by 480 target off the main thread;
        // the view is only touched through mHandler.
        new  Thread(new Runnable() {
            @Override
            public void run() {
                bitmap = ImageTools.createVideoThumbnail(GlobalSet.APP_IMAGE_URL + confirmBean.getVideo_url(),480,480);
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void goToImagePreviewActivity(String bmpPath) {
        Bundle b = new Bundle();
        b.putString("bmpPath", bmpPath);
        CommonFuncUtil.goNextActivityWithArgs(this, ImagePreviewActivity.class, b, false);
    }

    private void goToVideoPlayActivity(String path) {
        // An empty path starts no player.
        if (!TextUtils.isEmpty(path)) {
            startActivity(new Intent(SignConfirmActivity.this, VideoPlayerActivity.class).putExtra("path", path));
        }
    }
}
