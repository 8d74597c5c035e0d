/*
 * Captures two camera photos, one of a person and one of an ID card, and posts both as Base64 to
 * the server's identification endpoint. A tap on either image view marks which slot is being
 * filled and launches the system camera into one shared cache file. onActivityResult loads that
 * capture through ImageTools, rotates it if needed, saves a timestamp-named copy and records its
 * path for the active slot. send needs both paths, then on any response deletes the copies, resets
 * the views and either opens BindQrCodeActivity with the returned user id or shows an error toast.
 */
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
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int IMAGE_CAPTURE = 1;
    private boolean isPersonPhoto = false;
    private boolean isIdcardPhoto = false;
    /**
     * The click handlers always set these two as a pair with exactly one true, and
     * onActivityResult uses them to choose which slot a finished capture fills.
     */
    private boolean isTakingPersonPhoto = false;
    private boolean isTakingIdcardPhoto = false;
    /**
     * An empty path means no photo for that slot yet; send checks for emptiness, and its response
     * callback sets both back to empty.
     */
    private String mPersonBmpPath = "";
    private String mIdcardBmpPath = "";
    private File mPersonFileBmp = null;
    private File mIdcardFileBmp = null;
    private String mPersonFileNameBmp = "";
    private String mIdcardFileNameBmp = "";

    private Bitmap mPersonBitmap = null;
    private Bitmap mIdcardBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @OnClick handlers, so it must run before titleBarView
        // or any click handler is used.
        ViewUtils.inject(this);
        titleBarView.setText("人物匹配");
    }

    @OnClick(R.id.personimg)
    private void takePerson(View v) {
        // Clearing the other flag keeps a previously chosen slot from also matching when this
        // capture returns.
        isTakingPersonPhoto = true;
        isTakingIdcardPhoto = false;
        captureImage();
    }

    @OnClick(R.id.idcardimg)
    private void idcard(View v) {
        isTakingPersonPhoto = false;
        isTakingIdcardPhoto = true;
        captureImage();
    }

    public void captureImage() {
        //调用系统的拍照功能
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Both buttons share this one temporary file in the app's own cache folder, so each
        // capture overwrites it, and onActivityResult reads the same path back.
        File file = new File(getExternalCacheDir(), "image.jpg");
        // The camera is launched only when some app can handle the capture intent; otherwise the
        // tap has no effect.
        if (intent.resolveActivity(getPackageManager()) != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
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

        // A cancelled or failed capture leaves every path, flag and view unchanged.
        if (resultCode == RESULT_OK) {
            if (resultCode != RESULT_CANCELED) {

                switch (requestCode) {
                    case IMAGE_CAPTURE: {
                        Bitmap image = null;
                        try {
                            image = ImageTools.revitionImageSize(getExternalCacheDir() + "/image.jpg");
                            // A nonzero angle from ImageTools rotates the loaded bitmap by that
                            // many degrees before it is saved and shown.
                            int degree = ImageTools.getBitmapDegree(getExternalCacheDir() + "/image.jpg");
                            if (degree != 0) {
                                image = ImageTools.rotateBitmapByDegree(image, degree);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The shared capture is removed once read; the named copy below is sent.
                        new File(getExternalCacheDir(), "image.jpg").delete();
                        // The current millisecond count names the copy, so a value such as
                        // 1234567890123 produces 1234567890123.jpg in the cache folder.
                        String photoName = String.valueOf(System.currentTimeMillis());
                        ImageTools.savePhotoToSDCard(image, getExternalCacheDir() + "/", photoName);
                        // When neither flag is set, the saved copy is not attached to any slot.
                        if (isTakingPersonPhoto && !isTakingIdcardPhoto) {

                            mPersonBitmap = image;
                            mPersonFileNameBmp = photoName + ".jpg";
                            // send() uploads from this path, which is the cache folder plus the
                            // timestamp name plus ".jpg".
                            mPersonBmpPath = getExternalCacheDir() + "/" + mPersonFileNameBmp;
                            mPersonFileBmp = new File(mPersonBmpPath);
                            // The sample placeholder is hidden and the new photo is shown in its
                            // place.
                            ivPerson.setVisibility(View.VISIBLE);
                            ivSample1.setVisibility(View.GONE);
                            ivPerson.setImageBitmap(image);
                            isPersonPhoto = true;
                        } else if (!isTakingPersonPhoto && isTakingIdcardPhoto) {

                            mIdcardBitmap = image;
                            mIdcardFileNameBmp = photoName + ".jpg";
                            mIdcardBmpPath = getExternalCacheDir() + "/" + mIdcardFileNameBmp;
                            mIdcardFileBmp = new File(mIdcardBmpPath);
                            ivIdcard.setVisibility(View.VISIBLE);
                            ivSample2.setVisibility(View.GONE);
                            ivIdcard.setImageBitmap(image);
                            isIdcardPhoto = true;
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

        // Both photos are required; if either is missing, an error toast is shown and nothing is
        // sent.
        if (TextUtils.isEmpty(mPersonBmpPath) || TextUtils.isEmpty(mIdcardBmpPath)) {
            CommonFuncUtil.getErrorToast(this, "请拍摄照片");
            return;
        }
        // The saved files on disk are encoded here, not the bitmaps kept in memory.
        String personBase64 = ImageTools.imageToBase64(mPersonBmpPath);
        String idcardBase64 = ImageTools.imageToBase64(mIdcardBmpPath);

        List<NetWorkParam> params = new ArrayList<NetWorkParam>();

        // The person photo goes in the image_face field and the ID card photo goes in the
        // image_code field.
        params.add(new NetWorkParam("image_face", personBase64, false, "", ""));
        params.add(new NetWorkParam("image_code", idcardBase64, false, "", ""));

        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject res) {
                // This cleanup runs before the response is checked, so both photos must be retaken
                // even when no match is found.
                FileUtils.deleteFile(new File(mPersonBmpPath));
                FileUtils.deleteFile(new File(mIdcardBmpPath));
                mPersonBmpPath = "";
                mIdcardBmpPath = "";
                ivPerson.setVisibility(View.GONE);
                ivSample1.setVisibility(View.VISIBLE);
                ivIdcard.setVisibility(View.GONE);
                ivSample2.setVisibility(View.VISIBLE);

                // optInt returns 0 when drug_user_id is absent, and that value is still passed on
                // as the userid extra.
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
