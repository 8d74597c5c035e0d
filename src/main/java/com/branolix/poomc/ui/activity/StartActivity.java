/*
 * Acts as the launch screen. It asks a check endpoint which URL scheme to use for the configured
 * host, and on reply it rewrites the scheme on the static GlobalSet URLs. It then routes to
 * MainActivity or LoginActivity. The routing runnable is posted from both the error and response
 * callbacks, so startup continues whether or not the check succeeds. Later screens that build
 * request URLs from GlobalSet see the rewritten scheme.
 */
package com.branolix.poomc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.NetUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

	/**
	 * The Handler is created during construction on the main thread, so mNextRunnable starts
	 * activities on the UI thread whichever thread the callback used.
	 */
	private Handler mHandler = new Handler();
	private PoomcApplication mApplication;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		if (mApplication == null) {
			mApplication = (PoomcApplication) getApplication();
		}
		String checkAddressUrl = GlobalSet.CHECK_HTTP_HTTPS_URL;
		String addressUrl = GlobalSet.BASE_URL.split("://")[1];
		PostFormBuilder builder = OkHttpUtils.post().url(checkAddressUrl);
		builder.addParams("address_url", addressUrl);
		builder.addParams("isAndroid", "1").build()
				.execute(new StringCallback() {
					@Override public void onError(Call call, Exception e,
							int id) {
						mHandler.post(mNextRunnable);
					}

					@Override public void onResponse(String response, int id) {
						JSONObject object;
						try {
							object = new JSONObject(response);
							// The reply's data field carries the scheme name. optString returns an
							// empty string when the field is absent, which leaves every URL
							// unchanged.
							String scheme = object.optString("data");
							if (!TextUtils.isEmpty(scheme)) {
								if (!GlobalSet.BASE_URL.split("://")[0].equals(scheme)) {
									GlobalSet.BASE_URL = scheme + "://" + GlobalSet.BASE_URL.split("://")[1];
									GlobalSet.APP_SERVER_URL = scheme + "://" + GlobalSet.APP_SERVER_URL.split("://")[1];

									GlobalSet.APP_IMAGE_URL = scheme + "://" + GlobalSet.APP_IMAGE_URL.split("://")[1];
									GlobalSet.APP_DOWNLOAD_URL = scheme + "://" + GlobalSet.APP_DOWNLOAD_URL.split("://")[1];

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Posted after a JSON parse failure as well, so a malformed reply still
						// leads on.
						mHandler.post(mNextRunnable);
					}
				});
	}

	Runnable mNextRunnable = new Runnable() {
		@Override public void run() {
			if (mApplication.isLogin()) {
				// A logged-in user with no network sees a toast and is sent to login instead of
				// the main screen.
				if (!NetUtils.checkNetworkInfo(StartActivity.this)) {
					CommonFuncUtil.getToast(StartActivity.this, GlobalSet.NetError);
					next();
				} else {
					Intent intent = new Intent();
					intent.setClass(StartActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				next();
			}
		}
	};


	/**
	 * finish removes the launch screen, so Back from login does not return to it.
	 */
	private void next() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
