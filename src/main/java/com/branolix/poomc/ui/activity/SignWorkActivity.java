/*
 * Collects a sign-in for one community work task: a camera photo, a short recorded video and an
 * optional remark, then posts them with the device location. Send requires a photo path and a
 * video path, then requires GPS to be on, then starts the shared location service. The first
 * usable fix stores coordinates and address, stops the service and uploads. The path and file-name
 * fields are filled in onActivityResult and read at upload time. The location listener is
 * registered in onResume and removed in onPause, so a fix only arrives while the screen is in
 * front. A successful upload deletes the local media and finishes with RESULT_CODE_SIGN.
 */
package com.branolix.poomc.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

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
import com.branolix.poomc.util.GPSUtils;
import com.branolix.poomc.util.ImageTools;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.IconView;
import com.branolix.poomc.widget.TitleBarView;
import com.yixia.weibo.sdk.VCamera;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 签到任务
 */
@ContentView(R.layout.activity_sign_work)
public class SignWorkActivity extends BaseActivity {

    @ViewInject(R.id.titleExamWork)
    private TitleBarView mTitle;
    @ViewInject(R.id.edtTxtName)
    private EditText mEdtTxtName;
    @ViewInject(R.id.edtTxtDepartment)
    private EditText mEdtTxtDepartment;
    @ViewInject(R.id.edtTxtRemark)
    private EditText mEdtTxtRemark;
    @ViewInject(R.id.rdoGrpExamResult)
    private RadioGroup mRdoGrpExamResult;
    @ViewInject(R.id.rdoBtnYang)
    private RadioButton mRdoBtnYang;
    @ViewInject(R.id.rdoBtnYin)
    private RadioButton mRdoBtnYin;
    @ViewInject(R.id.llPhoto1)
    private LinearLayout mLlPhoto1;
    @ViewInject(R.id.rlPhoto1)
    private RelativeLayout mRlPhoto1;
    @ViewInject(R.id.ivPhoto1)
    private ImageView mivPhoto1;
    @ViewInject(R.id.iconDel1)
    private IconView mIconDel1;
    @ViewInject(R.id.llVideo)
    private LinearLayout mLlVideo;
    @ViewInject(R.id.rlVideo)
    private RelativeLayout mRlVideo;
    @ViewInject(R.id.ivVideo)
    private ImageView mivVideo;
    @ViewInject(R.id.ivPlay)
    private ImageView mIvPlay;
    @ViewInject(R.id.iconDel3)
    private IconView mIconDel3;
    @ViewInject(R.id.llPhoto2)
    private LinearLayout mLlPhoto2;
    @ViewInject(R.id.rlPhoto2)
    private RelativeLayout mRlPhoto2;
    @ViewInject(R.id.ivPhoto2)
    private ImageView mivPhoto2;
    @ViewInject(R.id.iconDel2)
    private IconView mIconDel2;
    @ViewInject(R.id.ivSignatureImage)
    private ImageView mIvSignatureImage;
    @ViewInject(R.id.btnSend)
    private Button mBtnSendReport;

    /**
     * Longitude, latitude and address are filled only by the location listener and keep these
     * defaults until a usable fix arrives.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    private String mAddress = "";

    private static final int REQ_CODE = 10001;
    public static final int REQUEST_CODE_SIGNATURE = 0x301;
    /**
     * Result code handed back to the caller after a successful upload.
     */
    public static final int RESULT_CODE_SIGN = 0x202;
    public final static int IMAGE_CAPTURE = 1;
    public final static int IMAGE_SELECT = 2;
    public final static int VIDEO_SELECT = 3;
    private static final int SCALE = 5;

    private boolean isPhoto1 = false;
    private boolean isVideo = false;

    /**
     * Path returned by the video recorder; it also serves as the upload path and the playback
     * path.
     */
    private String videoUri;
    private String videoScreenshot;

    /**
     * Marks that the next camera result belongs to photo slot 1; onActivityResult assigns the
     * image only when it is set.
     */
    private boolean isTakingPhoto1 = false;

    private String mBmpPath1 = ""; // 图片1地址
    private String mVideoPath = ""; // 视频地址
    private String mSignatureBmpPath = ""; // 签名图片地址
    private String mCoverPath = ""; // 视频封面图片地址
    private String mVideoDirPath = ""; // 视频临时文件夹路径

    private File mFileBmp1 = null;
    private File mFileVideo = null;
    private File mFileSignatureBmp = null;

    /**
     * The signature file name starts as GlobalSet.IMG_SIGNATURE, the same name the signature
     * result path is built from.
     */
    private String mFileNameBmp1 = "", mFileNameVideo = "", mFileNameSignatureBmp = GlobalSet.IMG_SIGNATURE;
    private Bitmap mBitmap1 = null;
    private int mCommunityWorkId;  // 代办任务id

    private String uploadPhoto = ""; // 上传图片
    private String uploadVideo = ""; // 上传视频

    private LocationService locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);

        // The launching intent must carry extras with the task id under "id". getExtras returns
        // null when the intent has none, and this line would then throw.
        mCommunityWorkId = getIntent().getExtras().getInt("id");

        initView();

        // 数据恢复
        if (savedInstanceState != null) {
            mSignatureBmpPath = savedInstanceState.getString("filePathSignature");

            isTakingPhoto1 = savedInstanceState.getBoolean("isTakingPhoto1");
            // When photo 1 had been taken, its bitmap, name and path are read back and the
            // placeholder is swapped for the preview.
            if (isTakingPhoto1) {
                mBitmap1 = savedInstanceState.getParcelable("bitmap1");
                mFileNameBmp1 = savedInstanceState.getString("fileName1");
                mBmpPath1 = savedInstanceState.getString("filePath1");

                mivPhoto1.setImageBitmap(mBitmap1);
                mLlPhoto1.setVisibility(View.GONE);
                mRlPhoto1.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        mTitle.setText("签到任务");
    }

    @OnClick(R.id.btnSend)
    public void onBtnSendReport(View v) {
        // The photo and video are required, while the remark is not. The location is checked only
        // after this, so a missing item never starts positioning.
        if (TextUtils.isEmpty(mBmpPath1) || TextUtils.isEmpty(mVideoPath)) {
            CommonFuncUtil.getToast(this, "请完善信息后上传");
            return;
        }
        // With GPS off, the settings screen opens and nothing is uploaded; the user has to tap
        // send again after enabling it.
        if (!GPSUtils.isOPen(this)) {
            CommonFuncUtil.getToast(this, "未开启GPS, 请先打开GPS再上传");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // The upload runs asynchronously from the location listener, not here.
            doLoc();
        }
    }

    @OnClick(R.id.llPhoto1)
    public void onLlPhoto1Click(View v) {
        // Set before launching the camera so the result is routed to slot 1.
        isTakingPhoto1 = true;
        captureImage(FileUtils.SDPATH);
    }

    @OnClick(R.id.llVideo)
    public void onLlVideoClick(View v) {
        // Records a 480x480 clip of 1.5 to 10 seconds at up to 20 fps. The recorded clip is
        // handled in the request-code 111 branch of onActivityResult.
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(false)
                .smallVideoWidth(480)    // 480
                .smallVideoHeight(480)   // 480
                .recordTimeMax(10 * 1000)  // 10 * 1000
                .recordTimeMin(1500)   // 1.5 * 1000
                .maxFrameRate(20)   // 20
                .videoBitrate(580000)
                .captureThumbnailsTime(1) // 1
                .build();
        MediaRecorderActivity.goSmallVideoRecorder(SignWorkActivity.this, SignWorkActivity.class.getName(), config);
    }

    @OnClick(R.id.iconDel1)
    public void onIconDel1Click(View v) {
        mLlPhoto1.setVisibility(View.VISIBLE);
        mRlPhoto1.setVisibility(View.GONE);
        // The saved photo file is deleted and its path cleared, so send is refused until a new
        // photo is taken.
        FileUtils.deleteFile(new File(mBmpPath1));
        mBmpPath1 = "";
    }

    @OnClick(R.id.iconDel3)
    public void onIconDel3Click(View v) {
        mLlVideo.setVisibility(View.VISIBLE);
        mRlVideo.setVisibility(View.GONE);
        // Clearing the path blocks send; the whole recorder temp directory is removed, not just
        // the clip.
        mVideoPath = "";
        FileUtils.deleteDir(mVideoDirPath);
    }

    @OnClick(R.id.ivPhoto1)
    public void onIvPhoto1Click(View v) {
        goToImagePreviewActivity(mBmpPath1);
    }

    @OnClick(R.id.ivVideo)
    public void onIvVideoClick(View v) {

    }

    @OnClick(R.id.ivPlay)
    public void onIvPlayClick(View v) {
        goToVideoPlayActivity();
    }

    private void goToImagePreviewActivity(String bmpPath) {
        Bundle bundle = new Bundle();
        bundle.putString("bmpPath", bmpPath);
        CommonFuncUtil.goNextActivityWithArgs(this, ImagePreviewActivity.class, bundle, false);
    }

    private void goToVideoPlayActivity() {
        // Does nothing until a video has been recorded.
        if (!TextUtils.isEmpty(videoUri)) {
            startActivity(new Intent(this, VideoPlayerActivity.class).putExtra("path", videoUri));
        }
    }

    public void captureImage(String vPhotoUrl) {
        // 创建Intent，用于启动手机拍照程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File out = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        // 判断是否有手机拍照程序
        if (intent.resolveActivity(getPackageManager()) != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
                startActivityForResult(intent, IMAGE_CAPTURE);
            }
            // >= 7.0版本适配
            else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(SignWorkActivity.this, "com.branolix.poomc.fileProvider", out));
                startActivityForResult(intent, IMAGE_CAPTURE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled capture or recording results fall through to the branches below.
        if (resultCode == RESULT_OK) {// 请求获取数据
            switch (requestCode) {
                case IMAGE_CAPTURE:
                    Bitmap photo = null;
                    try {
                        // The photo is read downsampled from GlobalSet.IMG_TEMP and rotated to
                        // match its EXIF orientation. If the read throws, photo stays null and is
                        // still handed to the save call.
                        photo = ImageTools.revitionImageSize(Environment.getExternalStorageDirectory() + "/" + GlobalSet.IMG_TEMP);
                        int degree = getBitmapDegree(Environment.getExternalStorageDirectory() + "/" + GlobalSet.IMG_TEMP);
                        if (degree != 0) {
                            photo = rotateBitmapByDegree(photo, degree);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The current time in milliseconds names the file; the stored path is SDPATH
                    // plus that name plus ".jpg".
                    String photoName = String.valueOf(System.currentTimeMillis());
                    ImageTools.savePhotoToSDCard(photo, FileUtils.SDPATH, photoName);
                    if (isTakingPhoto1) {
                        mBitmap1 = photo;
                        mFileNameBmp1 = photoName + ".jpg";
                        mBmpPath1 = FileUtils.SDPATH + mFileNameBmp1;
                        mFileBmp1 = new File(mBmpPath1);
                        mivPhoto1.setImageBitmap(photo);
                        mLlPhoto1.setVisibility(View.GONE);
                        mRlPhoto1.setVisibility(View.VISIBLE);
                        isPhoto1 = true;
                    }
                    break;

                case 111:// 录制视频
                    videoUri = data.getStringExtra("video_uri");
                    videoScreenshot = data.getStringExtra("video_screenshot");
                    mVideoPath = videoUri;
                    // The clip's parent folder and file name come from the last two path segments.
                    // For ".../abc/clip.mp4", the directory is the VCamera cache path plus "abc"
                    // and the name is "clip.mp4".
                    mVideoDirPath = VCamera.getVideoCachePath() + videoUri.split("/")[videoUri.split("/").length - 2];
                    mFileNameVideo = videoUri.split("/")[videoUri.split("/").length - 1];
                    mFileVideo = new File(videoUri);
                    PoomcApplication.mBitmapUtils.display(mivVideo, videoScreenshot);
                    mRlVideo.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        } else if (requestCode == REQ_CODE) {
            if (resultCode == 0) {
            } else if (resultCode == 1) {
            }
        }  else if (requestCode == REQUEST_CODE_SIGNATURE) { // 从签名取回数据
            // Result code 770 means a signature was drawn; it is always read from the fixed path
            // SDPATH plus IMG_SIGNATURE.
            if (resultCode == 770) {
                mSignatureBmpPath = FileUtils.SDPATH + GlobalSet.IMG_SIGNATURE;
                mFileSignatureBmp = new File(mSignatureBmpPath);
                // The image is cleared before decoding because each signature overwrites the same
                // file path.
                mIvSignatureImage.setImageBitmap(null);
                mIvSignatureImage.setImageBitmap(BitmapFactory.decodeFile(mSignatureBmpPath));
                mIvSignatureImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The photo and video go as file parts (the true flag with name and path), and the rest as
     * plain fields with type "1" and the coordinates as decimal strings. On success the callback
     * removes the temp video directory, the photo file and any signature file, then returns
     * RESULT_CODE_SIGN and finishes.
     */
    private void doUploadDataNew() {
        String url = GlobalSet.APP_SERVER_URL + "app.sign/save";

        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("photo", "", true, mFileNameBmp1, mBmpPath1));
        params.add(new NetWorkParam("video", "", true, mFileNameVideo, mVideoPath));
        params.add(new NetWorkParam("community_work_id", "" + mCommunityWorkId, false, "", ""));
        params.add(new NetWorkParam("type", "1", false, "", ""));
        params.add(new NetWorkParam("longitude", "" + mLongitude, false, "", ""));
        params.add(new NetWorkParam("latitude", "" + mLatitude, false, "", ""));
        params.add(new NetWorkParam("remark", mEdtTxtRemark.getText().toString().trim(), false, "", ""));
        params.add(new NetWorkParam("sign_address", mAddress, false, "", ""));

        Net.post(SignWorkActivity.this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                FileUtils.deleteDir(mVideoDirPath);
                FileUtils.deleteFile(new File(mBmpPath1));
                if (!TextUtils.isEmpty(mSignatureBmpPath)) {
                    FileUtils.deleteFile(new File(mSignatureBmpPath));
                }
                CommonFuncUtil.getToast(SignWorkActivity.this, "提交成功");
                setResult(RESULT_CODE_SIGN);
                finish();
            }
        });
    }

    private void doLoc() {
        locationService.start();
    }

    /**
     * Receives fixes only while registered, between onResume and onPause.
     */
    private BDLocationListener mListener = new BDLocationListener() {
        public void onConnectHotSpotMessage(String s, int i) {
        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Only GPS, network and offline fixes carry a position: null fixes and error types
            // (server, network, permission) are ignored, so positioning keeps running until a
            // usable fix arrives. The service is stopped before the upload so that later fixes do
            // not start a second one.
            if (bdLocation != null && (bdLocation.getLocType() == BDLocation.TypeGpsLocation
                    || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation || bdLocation.getLocType() == BDLocation.TypeOffLineLocation)) {
                mLongitude = bdLocation.getLongitude();
                mLatitude = bdLocation.getLatitude();
                mAddress = bdLocation.getAddrStr();
                locationService.stop();

                doUploadDataNew();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The service is owned by the application and shared. Its options are reset to the
        // defaults on every resume.
        locationService = mApplication.locationService;
        locationService.registerListener(mListener);

        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops positioning, so a send still waiting for a fix does not upload.
        locationService.unregisterListener(mListener);
        locationService.stop();
        mApplication.setServiceRunning(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 读取照片旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    private int getBitmapDegree(String path) {
        // EXIF rotations of 90, 180 or 270 map to those degrees. Normal, flipped or missing
        // orientation, or a failed read, yields 0.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照指定的角度进行旋转
     *
     * @param bitmap 需要旋转的图片
     * @param degree 指定的旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        // Rotating 90 degrees swaps the size, so 4000x3000 becomes 3000x4000. If memory runs out,
        // the input is returned unchanged. The input is recycled only when a new bitmap came back,
        // so callers must use only the returned bitmap.
        matrix.postRotate(degree);
        Bitmap returnBm = null;
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        try {
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bitmap;
        }
        if (bitmap != returnBm) {
            bitmap.recycle();
        }
        return returnBm;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
