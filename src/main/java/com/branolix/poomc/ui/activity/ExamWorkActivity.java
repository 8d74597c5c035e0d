/*
 * Records a urine-test task: the user picks a result and a time, fills the text fields, takes up
 * to two photos and an optional short video, then taps send. Sending only validates the form and
 * starts locating. The listener registered in onResume waits for a usable fix, stops locating and
 * calls doUpload, which posts every field, the coordinates, the address and the media files. On
 * success the local media are deleted and the caller gets RESULT_CODE_EXAM. Both photos pass
 * through one shared temp file and are copied out at once, so each result must be handled before
 * the next capture.
 */
package com.branolix.poomc.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.service.LocationService;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.FileUtils;
import com.branolix.poomc.util.ImageTools;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.CustomDatePickerNoMinSec;
import com.branolix.poomc.widget.TitleBarView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 尿检任务: result, time, test details, photo 1 (required), photo 2 and a video; sent with the
 * position once it is located, to app.member/saveUrine.
 */
@ContentView(R.layout.activity_exam_work)
public class ExamWorkActivity extends BaseActivity {
    @ViewInject(R.id.titleExamWork) private TitleBarView mTitle;
    @ViewInject(R.id.rdoBtnYin) private RadioButton mRdoBtnYin;
    @ViewInject(R.id.rdoBtnYang) private RadioButton mRdoBtnYang;
    @ViewInject(R.id.tvExamTime) private TextView mTvExamTime;
    @ViewInject(R.id.edtTxtDepartment) private EditText mEdtTxtDepartment;
    @ViewInject(R.id.edtTxtName) private EditText mEdtTxtName;
    @ViewInject(R.id.edtTxtMethod) private EditText mEdtTxtMethod;
    @ViewInject(R.id.edtTxtRemark) private EditText mEdtTxtRemark;
    @ViewInject(R.id.ivPhoto1) private ImageView mIvPhoto1;
    @ViewInject(R.id.ivPhoto2) private ImageView mIvPhoto2;
    @ViewInject(R.id.ivVideo) private ImageView mIvVideo;

    /** Request codes of photo 1 and photo 2 (IMAGE_CAPTURE + index); 111 is the recorder's. */
    public static final int IMAGE_CAPTURE = 1;
    /**
     * Result handed back to the calling screen after a successful upload, set just before finish.
     */
    public static final int RESULT_CODE_EXAM = 0x202;

    /**
     * Task id read from the "id" extra in onCreate and sent as work_id.
     */
    private int mWorkId;
    /**
     * Fixed when the activity is created, so it is both the default exam time and, through its
     * first ten characters (the yyyy-MM-dd part), the latest date the picker allows.
     */
    private final String mNow = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    /**
     * Local files of photo 1 and photo 2, indexed by request code minus IMAGE_CAPTURE; an empty
     * string means not taken, and photo 1 must be non-empty before sending.
     */
    private final String[] mPhotoPaths = {"", ""};
    /**
     * Path the recorder returns; empty means no video, so none is uploaded or deleted.
     */
    private String mVideoPath = "";
    /**
     * The application's shared LocationService, assigned in onResume; the send button and the
     * listener both use it.
     */
    private LocationService locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mWorkId = getIntent().getExtras().getInt("id");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        mTitle.setText("尿检任务");
        mTvExamTime.setText(mNow);
    }

    @OnClick(R.id.tvExamTime)
    public void onTvExamTimeClick(View v) {
        // The picker runs from 2000-01-01 to today and opens on the time currently shown; the
        // chosen time replaces it and is later sent as sign_time.
        new CustomDatePickerNoMinSec(this, new CustomDatePickerNoMinSec.ResultHandler() {
            @Override
            public void handle(String time) {
                mTvExamTime.setText(time);
            }
        }, "2000-01-01", mNow.substring(0, 10)).show(mTvExamTime.getText().toString());
    }

    @OnClick(R.id.ivPhoto1)
    public void onIvPhoto1Click(View v) {
        captureImage(IMAGE_CAPTURE);
    }

    @OnClick(R.id.ivPhoto2)
    public void onIvPhoto2Click(View v) {
        // Request code 2 makes onActivityResult store the photo in mPhotoPaths[1] and show it in
        // mIvPhoto2.
        captureImage(IMAGE_CAPTURE + 1);
    }

    @OnClick(R.id.ivVideo)
    public void onIvVideoClick(View v) {
        // Square 480x480 clip of 1.5 to 10 seconds at up to 20 frames a second; this class's name
        // is passed, and the recording comes back in onActivityResult with request code 111.
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler().fullScreen(false).smallVideoWidth(480)
                .smallVideoHeight(480).recordTimeMax(10 * 1000).recordTimeMin(1500).maxFrameRate(20)
                .videoBitrate(580000).captureThumbnailsTime(1).build();
        MediaRecorderActivity.goSmallVideoRecorder(this, ExamWorkActivity.class.getName(), config);
    }

    @OnClick(R.id.btnSend)
    public void onBtnSendClick(View v) {
        // With neither radio checked no result was chosen; this check also guarantees that
        // doUpload's examination value reflects a real choice.
        if (!mRdoBtnYin.isChecked() && !mRdoBtnYang.isChecked()) {
            CommonFuncUtil.getToast(this, "尿检结果必须填写");
            return;
        }
        if (TextUtils.isEmpty(mPhotoPaths[0])) {
            CommonFuncUtil.getToast(this, "请拍摄尿检照片");
            return;
        }
        // Nothing is posted here: the upload waits until mListener receives a GPS, network or
        // offline fix.
        locationService.start();
    }

    /** The camera writes GlobalSet.IMG_TEMP at the root of external storage. */
    private void captureImage(int requestCode) {
        // Because EXTRA_OUTPUT is set, the camera app writes the full-size picture to the temp
        // file instead of returning it in the intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File out = new File(Environment.getExternalStorageDirectory(), GlobalSet.IMG_TEMP);
        // If no app handles image capture, nothing starts and no photo result arrives.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Before Android N a plain file URI is passed; from N on, a content URI comes from the
            // app's FileProvider, and this authority must match the one the provider declares.
            Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(out)
                    : FileProvider.getUriForFile(this, "com.branolix.poomc.fileProvider", out);
            startActivityForResult(intent.putExtra(MediaStore.EXTRA_OUTPUT, uri), requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or recorder leaves the stored paths and previews as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 111 is the video recorder: its extras carry the video file path and a screenshot path
        // that is shown as the preview.
        if (requestCode == 111) {
            mVideoPath = data.getStringExtra("video_uri");
            PoomcApplication.mBitmapUtils.display(mIvVideo, data.getStringExtra("video_screenshot"));
            return;
        }
        // The same location that captureImage passed as EXTRA_OUTPUT.
        String temp = Environment.getExternalStorageDirectory() + "/" + GlobalSet.IMG_TEMP;
        try {
            // The temp image is loaded downsized, then rotated by the degree ImageTools reads from
            // the same file before it is saved and shown.
            Bitmap bm = ImageTools.rotateBitmapByDegree(ImageTools.revitionImageSize(temp), ImageTools.getBitmapDegree(temp));
            // A millisecond timestamp names the copy, so photo 1 and photo 2 get separate files
            // even though they share one temp file.
            String name = String.valueOf(System.currentTimeMillis());
            ImageTools.savePhotoToSDCard(bm, FileUtils.SDPATH, name);
            // Request code 1 maps to index 0 and 2 to index 1; the path recorded here is what
            // doUpload sends and later deletes.
            mPhotoPaths[requestCode - IMAGE_CAPTURE] = FileUtils.SDPATH + name + ".jpg";
            (requestCode == IMAGE_CAPTURE ? mIvPhoto1 : mIvPhoto2).setImageBitmap(bm);
        } catch (IOException e) {
            // On failure the stored path for that photo is left unchanged.
            CommonFuncUtil.getToast(this, "照片读取失败");
        }
    }

    /**
     * Called from mListener once a fix has been accepted; it adds the form fields as text
     * parameters, then the non-empty photos and the video as file parameters.
     */
    private void doUpload(BDLocation loc) {
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("work_id", "" + mWorkId, false, "", ""));
        // Sends 0 when mRdoBtnYin is checked and 1 otherwise; onBtnSendClick has already ensured
        // that one of the two radios is checked.
        params.add(new NetWorkParam("examination", mRdoBtnYin.isChecked() ? "0" : "1", false, "", ""));
        params.add(new NetWorkParam("sign_time", mTvExamTime.getText().toString(), false, "", ""));
        params.add(new NetWorkParam("department_name", mEdtTxtDepartment.getText().toString().trim(), false, "", ""));
        params.add(new NetWorkParam("department_username", mEdtTxtName.getText().toString().trim(), false, "", ""));
        params.add(new NetWorkParam("test_method", mEdtTxtMethod.getText().toString().trim(), false, "", ""));
        params.add(new NetWorkParam("remark", mEdtTxtRemark.getText().toString().trim(), false, "", ""));
        // Coordinates are in the bd09ll system set by the default location option, and the address
        // comes from that option's address request.
        params.add(new NetWorkParam("longitude", "" + loc.getLongitude(), false, "", ""));
        params.add(new NetWorkParam("latitude", "" + loc.getLatitude(), false, "", ""));
        params.add(new NetWorkParam("address", loc.getAddrStr(), false, "", ""));
        // Files are sent as photo1 and photo2 (index plus one); an untaken photo is left out.
        for (int i = 0; i < mPhotoPaths.length; i++) {
            if (!TextUtils.isEmpty(mPhotoPaths[i])) {
                params.add(new NetWorkParam("photo" + (i + 1), "", true, new File(mPhotoPaths[i]).getName(), mPhotoPaths[i]));
            }
        }
        if (!TextUtils.isEmpty(mVideoPath)) {
            params.add(new NetWorkParam("video", "", true, new File(mVideoPath).getName(), mVideoPath));
        }
        Net.post(this, GlobalSet.APP_SERVER_URL + "app.member/saveUrine", params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                // After the server accepts the form, this removes the local photo copies and the
                // folder holding the video, returns RESULT_CODE_EXAM and closes the screen.
                for (String path : mPhotoPaths) {
                    FileUtils.deleteFile(new File(path));
                }
                if (!TextUtils.isEmpty(mVideoPath)) {
                    FileUtils.deleteFile(new File(mVideoPath).getParentFile());
                }
                CommonFuncUtil.getToast(ExamWorkActivity.this, "提交成功");
                setResult(RESULT_CODE_EXAM);
                finish();
            }
        });
    }

    private final BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation loc) {
            // Stopped first, so that later fixes do not upload again.
            if (loc != null && (loc.getLocType() == BDLocation.TypeGpsLocation
                    || loc.getLocType() == BDLocation.TypeNetWorkLocation || loc.getLocType() == BDLocation.TypeOffLineLocation)) {
                locationService.stop();
                doUpload(loc);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Options are set again on every resume, and the listener registered here is removed in
        // onPause.
        locationService = mApplication.locationService;
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering and stopping here means a fix that arrives while paused never uploads; if
        // a send was waiting for a fix, it is dropped and must be tapped again.
        locationService.unregisterListener(mListener);
        locationService.stop();
    }
}
