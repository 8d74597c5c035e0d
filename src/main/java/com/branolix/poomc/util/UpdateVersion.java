/*
 * Runs an update check in two steps. checkVersion fetches downloadUrl + "version", stores the
 * offered AppVersion and the base address, and reports state 0 or 1. downLoadApk2 relies on both
 * stored fields to fetch the apk and launch the installer, so it must come after checkVersion has
 * reported 0 or 1, because latest is null until then. All network work runs on OkHttp's threads,
 * and every state reaches DownCallBack through post() on the main looper.
 */
package com.branolix.poomc.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.branolix.poomc.bean.AppVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Compares the installed version with the one the download address offers, and downloads and
 * opens the newer apk. States: 0 latest, 1 newer available, 2 no version info, 3 no sdcard,
 * 4 download failed.
 */
public class UpdateVersion {

    /**
     * obj is the offered AppVersion for states 0 and 1 and null for every other state.
     */
    public interface DownCallBack {
        void onDownCallBack(int down_state, Object obj);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private final Activity activity;
    private final int curVersionCode;
    private final DownCallBack callBack;
    /**
     * Bound to the main looper at construction, so callbacks reach the UI thread wherever the
     * object was built.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by checkVersion and read by downLoadApk2; both are null until checkVersion runs.
     */
    private String downloadUrl;
    private AppVersion latest;

    public UpdateVersion(Activity activity, int curVersionCode, DownCallBack callBack) {
        this.activity = activity;
        this.curVersionCode = curVersionCode;
        this.callBack = callBack;
    }

    public void checkVersion(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        // downloadUrl works as a prefix: the version reply and the apk are both found by appending
        // a name to it.
        client.newCall(new Request.Builder().url(downloadUrl + "version").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(2, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The reply's data field holds the AppVersion; any exception while parsing or
                    // comparing ends in state 2.
                    latest = JSON.parseObject(JSON.parseObject(response.body().string()).getString("data"), AppVersion.class);
                    // The test is strictly greater, so an equal version code reports 0 and the
                    // same version is never offered again.
                    post(latest.getVersionCode() > curVersionCode ? 1 : 0, latest);
                } catch (Exception e) {
                    post(2, null);
                }
            }
        });
    }

    /** Downloads the newer apk to the sdcard, then opens the installer. */
    public void downLoadApk2() {
        // The apk goes to shared external storage, so an unmounted card stops here with state 3
        // before any request is made.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            post(3, null);
            return;
        }
        // The file takes the name from latest.getApk(), the same name used to build the download
        // address.
        final File apk = new File(Environment.getExternalStorageDirectory(), latest.getApk());
        client.newCall(new Request.Builder().url(downloadUrl + latest.getApk()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(4, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error status also counts as a failed download (state 4), so no error
                // page is saved as the apk.
                if (!response.isSuccessful()) {
                    post(4, null);
                    return;
                }
                // Creates the folder if it is missing before the file is opened for writing.
                apk.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(apk)) {
                    // The whole body is read into memory and written in one piece.
                    out.write(response.body().bytes());
                } catch (IOException e) {
                    post(4, null);
                    return;
                }
                // Success posts no state; opening the installer is the result.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The authority must match the FileProvider declared for this app, or
                        // getUriForFile throws; the content URI is what lets the installer see the
                        // file.
                        Uri uri = FileProvider.getUriForFile(activity, "com.branolix.poomc.fileProvider", apk);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // Read permission on the content URI lets the package installer open the
                        // file.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Every result passes through here, so DownCallBack always runs on the main thread.
     */
    private void post(final int state, final Object obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onDownCallBack(state, obj);
            }
        });
    }
}
