/*
 * Launches the camera on a fresh start and has no interactive UI of its own. When the camera
 * returns, it decodes the captured image, rotates it by its EXIF orientation and saves it under
 * FileUtils.SDPATH with a timestamp name. It then uploads the file as a multipart POST carrying
 * the jwt-token header. The file name and path are kept in saved instance state, so a recreated
 * instance can still handle the camera result. A non-OK result closes the activity with no upload;
 * after a successful capture it also closes, but only after the upload has started.
 */
package com.branolix.poomc.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Window;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.FileUtils;
import com.branolix.poomc.util.ImageTools;
import com.branolix.poomc.widget.CenterDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_takephoto)
public class TakePhotosActivity extends BaseActivity {

	public final static int IMAGE_CAPTURE = 1;
	public final static int IMAGE_SELECT = 2;
	public final static int VIDEO_SELECT = 3;

	private boolean isPhoto = false;
	/**
	 * Set to true in initView and restored from saved state. It gates whether onActivityResult
	 * records the file name and path that the upload reads.
	 */
	private boolean isTakingPhoto = false;

	private CenterDialog mProcessDialog;
	private final static int SCALE = 5;

	private String mBmpPath = "";
	private File mFileBmp = null;
	private String mFileNameBmp = "";
	private Bitmap mBitmap = null;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		// The camera is launched only on a fresh start. After recreation, the pending camera
		// result reaches onActivityResult with the restored fields.
		if (savedInstanceState != null) {
			isTakingPhoto = savedInstanceState.getBoolean("isTakingPhoto1");
			if (isTakingPhoto) {
				mBitmap = savedInstanceState.getParcelable("bitmap");
				mFileNameBmp = savedInstanceState.getString("fileName");
				mBmpPath = savedInstanceState.getString("filePath");
				isPhoto = true;
			}
		} else {
			captureImage(FileUtils.SDPATH);
		}
	}

	@Override public void initView() {
		super.initView();
		mProcessDialog = new CenterDialog(this, R.layout.dialog_wap_loading);
		isTakingPhoto = true;
	}

	/**
	 * 自定义拍照
	 */
	public void captureImage(String path) {
		Intent capturingImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full-size output to image.jpg at the external storage root.
		File imagePath = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		// When no app handles the capture intent, nothing is started and the activity stays open.
		if (capturingImage.resolveActivity(getPackageManager()) != null) {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				capturingImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
				this.startActivityForResult(capturingImage, IMAGE_CAPTURE);

			} else { //兼容android7.0 使用共享文件的形式
				capturingImage.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,"com.branolix.poomc.fileProvider",imagePath));
				this.startActivityForResult(capturingImage, IMAGE_CAPTURE);
			}
		}

	}

	/**
	 * 直接上传要修改的数据
	 */
	private void doUploadDataCreateNew() {
		String url = GlobalSet.APP_SERVER_URL + "app.member/addPhoto";

		// The file part is named "file", labelled mFileNameBmp, and read from mBmpPath. Both are
		// set in onActivityResult before this call.
		OkHttpUtils.post()//
				.addHeader("jwt-token", mApplication.getToken())//
				.addFile("file", mFileNameBmp, new File(mBmpPath))//
				.url(url)//
				.build()//
				.execute(new StringCallback() {

					@Override public void onError(Call call, Exception e,
							int id) {
						mProcessDialog.cancel();
						if (e instanceof SocketTimeoutException) {
							CommonFuncUtil.getToast(TakePhotosActivity.this,"连接超时");
						} else {
							CommonFuncUtil.getToast(TakePhotosActivity.this,e.getMessage());
						}
						finish();
					}

					@Override public void onResponse(String response, int id) {
						mProcessDialog.cancel();

						try {
							JSONObject object = new JSONObject(response);

							// Code 1 or 200 counts as success, and the local copy is then deleted.
							// getInt throws JSONException when "code" is missing, which the catch
							// below absorbs.
							if (object.getInt("code") == 1 || object.getInt("code") == 200) {
								FileUtils.deleteFile(new File(mBmpPath));
								CommonFuncUtil.getToast(TakePhotosActivity.this,"上传成功");
							} else if (object.getInt("code") == 1005) {
								// Codes 1005 and 1006 both clear the activity stack and open
								// login. Only 1006 shows a toast first.
								removeALLActivity();
								CommonFuncUtil.goNextActivityWithNoArgs(TakePhotosActivity.this, LoginActivity.class, false);
							} else if (object.getInt("code") == 1006) {
								CommonFuncUtil.getToast(TakePhotosActivity.this,"请重新登录");
								removeALLActivity();
								CommonFuncUtil.goNextActivityWithNoArgs(TakePhotosActivity.this, LoginActivity.class, false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_CANCELED is itself not RESULT_OK, so any result other than RESULT_OK closes the
		// activity without uploading.
		if ((resultCode != RESULT_OK || resultCode == RESULT_CANCELED)) {
			finish();
		} else {
			if (requestCode == IMAGE_CAPTURE) {
				Bitmap bitmap = null;
				try {
					bitmap = ImageTools.revitionImageSize(Environment.getExternalStorageDirectory() + "/" + GlobalSet.IMG_TEMP);

					int bitmapDegree = getBitmapDegree(Environment.getExternalStorageDirectory() + "/" + GlobalSet.IMG_TEMP);
					// The image is rotated only when EXIF reports a nonzero angle.
					if (bitmapDegree !=0){
						bitmap =rotateBitmapByDegree(bitmap, bitmapDegree);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// A millisecond timestamp names the saved file. The stored name and path add
				// ".jpg" to the name passed to savePhotoToSDCard.
				String fileName = System.currentTimeMillis() + "";
				ImageTools.savePhotoToSDCard(bitmap, FileUtils.SDPATH, fileName);
				if (isTakingPhoto) {
					mBitmap = bitmap;
					mFileNameBmp = fileName + ".jpg";
					mBmpPath = FileUtils.SDPATH + mFileNameBmp;
					mFileBmp = new File(mBmpPath);
					isPhoto = true;
				}

				// finish only requests closing, so the upload started next still runs and its
				// callbacks fire later.
				finish();
				doUploadDataCreateNew();
			}
		}
	}
	/**
	 * 读取图片属性：旋转的角度
	 *
	 * @param path
	 *          图片绝对路径
	 * @return degree旋转的角度
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three rotation orientations map to an angle. Flipped, transposed or missing
			// orientations leave 0.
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
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}
	/*
	 * 旋转图片
	 * @param bitmap
	 * @param degree
	 * @return Bitmap
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		// createBitmap applies this matrix and fits the result to its new bounds. A 90 or 270
		// degree turn therefore swaps width and height.
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// If the rotated copy could not be allocated, the original is returned unrotated.
		if (returnBm == null) {
			returnBm = bitmap;
		}
		// The input is recycled only when a new bitmap replaced it. Callers must use the returned
		// bitmap and not the one passed in.
		if (bitmap != returnBm) {
			bitmap.recycle();
		}
		return returnBm;
	}
	@TargetApi(Build.VERSION_CODES.KITKAT) private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate reads on restore.
		outState.putBoolean("isTakingPhoto1", isTakingPhoto);
		outState.putString("fileName", mFileNameBmp);
		outState.putString("filePath", mBmpPath);
	}
}
