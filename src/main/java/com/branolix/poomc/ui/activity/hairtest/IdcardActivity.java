package com.branolix.poomc.ui.activity.hairtest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.FileUtils;
import com.branolix.poomc.util.ImageTools;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.TitleBarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen that captures a face photo and an ID card photo, uploads both, and opens
 * BindQrCodeActivity with the matched user id.
 */
@ContentView(R.layout.activity_hair_idcard)
public class IdcardActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;

    @ViewInject(R.id.personimg)
    ImageView ivPerson;

    @ViewInject(R.id.idcardimg)
    ImageView ivIdcard;

    @ViewInject(R.id.sample1)
    ImageView ivSample1;

    @ViewInject(R.id.sample2)
    ImageView ivSample2;


    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    public static final int IMAGE_CAPTURE = 1;
    private boolean isPhoto1 = false;
    private boolean isPhoto2 = false;
    /**
     * After a tap exactly one of these is true; it decides which slot the next capture result
     * fills.
     */
    private boolean isTakingPhoto1 = false;
    private boolean isTakingPhoto2 = false;
    private String mBmpPath1 = "";
    private String mBmpPath2 = "";
    private File mFileBmp1 = null;
    private File mFileBmp2 = null;
    private String mFileNameBmp1 = "";
    private String mFileNameBmp2 = "";

    private Bitmap mBitmap1 = null;
    private Bitmap mBitmap2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleBarView.setText("人物匹配");
    }

    @OnClick(R.id.personimg)
    private void takePerson(View v) {
        isTakingPhoto1 = true;
        isTakingPhoto2 = false;
        captureImage();
    }

    @OnClick(R.id.idcardimg)
    private void idcard(View v) {
        isTakingPhoto1 = false;
        isTakingPhoto2 = true;
        captureImage();
    }

    public void captureImage() {
        //调用系统的拍照功能
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Both buttons share this one temporary file in the app's own cache folder, so each
        // capture overwrites it, and onActivityResult reads the same path back.
        File file = new File(getExternalCacheDir(), "image.jpg");
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Below API 24 a file Uri is handed to the camera app; from 24 on a content Uri from
            // FileProvider is used, and this authority must match the provider the app declares.
            if (Build.VERSION.SDK_INT < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, IMAGE_CAPTURE);
            } else {
                //兼容android7.0 使用共享文件的形式
                Uri imageUri = FileProvider.getUriForFile(IdcardActivity.this, "com.branolix.poomc.fileProvider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, IMAGE_CAPTURE);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (resultCode != RESULT_CANCELED) {

                switch (requestCode) {
                    case IMAGE_CAPTURE: {
                        Bitmap image = null;
                        try {
                            // Loads the shared capture at reduced size, then undoes any rotation
                            // recorded in the image so the preview stands upright.
                            image = ImageTools.revitionImageSize(getExternalCacheDir() + "/image.jpg");
                            int degree = ImageTools.getBitmapDegree(getExternalCacheDir() + "/image.jpg");
                            if (degree != 0) {
                                image = ImageTools.rotateBitmapByDegree(image, degree);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The shared capture is removed once read; the named copy below is sent.
                        new File(getExternalCacheDir(), "image.jpg").delete();
                        // Naming the saved copy by current milliseconds keeps the face and card
                        // photos in separate files even though both came from image.jpg.
                        String photoName = String.valueOf(System.currentTimeMillis());
                        ImageTools.savePhotoToSDCard(image, getExternalCacheDir() + "/", photoName);
                        if (isTakingPhoto1 && !isTakingPhoto2) {

                            mBitmap1 = image;
                            mFileNameBmp1 = photoName + ".jpg";
                            // send() uploads from this path, which is the cache folder plus the
                            // timestamp name plus ".jpg".
                            mBmpPath1 = getExternalCacheDir() + "/" + mFileNameBmp1;
                            mFileBmp1 = new File(mBmpPath1);
                            ivPerson.setVisibility(View.VISIBLE);
                            ivSample1.setVisibility(View.GONE);
                            ivPerson.setImageBitmap(image);
                            isPhoto1 = true;
                        } else if (!isTakingPhoto1 && isTakingPhoto2) {

                            mBitmap2 = image;
                            mFileNameBmp2 = photoName + ".jpg";
                            mBmpPath2 = getExternalCacheDir() + "/" + mFileNameBmp2;
                            mFileBmp2 = new File(mBmpPath2);
                            ivIdcard.setVisibility(View.VISIBLE);
                            ivSample2.setVisibility(View.GONE);
                            ivIdcard.setImageBitmap(image);
                            isPhoto2 = true;
                        }
                    }
                    break;
                }
            }
        }
    }

    @OnClick(R.id.send)
    private void send(View view) {

        String url = GlobalSet.APP_SERVER_URL + "app.member/userDistinguish";

        // Each path is set only after its capture and cleared after every server response, so an
        // empty path means that photo is still missing.
        if (TextUtils.isEmpty(mBmpPath1) || TextUtils.isEmpty(mBmpPath2)) {
            CommonFuncUtil.getErrorToast(this, "请拍摄照片");
            return;
        }
        // Both images travel inline as Base64 form fields rather than as file uploads.
        String imgbase641 = ImageTools.imageToBase64(mBmpPath1);
        String imgbase642 = ImageTools.imageToBase64(mBmpPath2);

        List<NetWorkParam> params = new ArrayList<NetWorkParam>();

        params.add(new NetWorkParam("image_face", imgbase641, false, "", ""));
        params.add(new NetWorkParam("image_code", imgbase642, false, "", ""));

        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject res) {
                // Runs on any response, match or not: the local copies are deleted and the
                // previews reset, so another attempt needs two fresh captures.
                FileUtils.deleteFile(new File(mBmpPath1));
                FileUtils.deleteFile(new File(mBmpPath2));
                mBmpPath1 = "";
                mBmpPath2 = "";
                ivPerson.setVisibility(View.GONE);
                ivSample1.setVisibility(View.VISIBLE);
                ivIdcard.setVisibility(View.GONE);
                ivSample2.setVisibility(View.VISIBLE);

                // A missing "data" object means no match; otherwise drug_user_id is passed on,
                // read with optInt so an absent field yields 0.
                if (res.optJSONObject("data") != null) {
                    int userid = res.optJSONObject("data").optInt("drug_user_id");
                    Bundle bundle = new Bundle();
                    bundle.putInt("userid", userid);
                    CommonFuncUtil.goNextActivityWithArgs(IdcardActivity.this, BindQrCodeActivity.class, bundle, false);
                } else {
                    CommonFuncUtil.getErrorToast(IdcardActivity.this, "未查询到相关人员");
                }

            }
        });

    }

}
