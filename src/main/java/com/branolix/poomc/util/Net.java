/*
 * Sends requests to the app server and turns the replies into actions on the main thread. post
 * builds a multipart body if any parameter is a file and a plain form otherwise, while get puts
 * the parameters in the query string. Both end in send, which adds the jwt-token header from the
 * application object and queues the call on the shared OkHttpClient. Replies arrive on OkHttp's
 * thread, are read there, and go to handle on the main looper, which acts on the JSON code field:
 * success goes to the callback, 1005 and 1006 go to the login screen, and anything else shows msg
 * in a toast.
 */
package com.branolix.poomc.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.ui.activity.LoginActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the app server: form fields and files with the jwt-token header. The callback
 * runs on the main thread, and only for a reply whose code is 1 or 200.
 */
public class Net {

    /**
     * One client serves every request, so connections and threads are reused; connecting may take
     * up to 15 s and each read up to 60 s.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    public static void post(Context context, String url, List<NetWorkParam> params, NetCallBack callBack) {
        // A single file parameter is enough to switch the whole request to multipart.
        boolean hasFile = false;
        if (params != null) {
            for (NetWorkParam p : params) {
                hasFile |= p.isFile();
            }
        }
        RequestBody body;
        if (hasFile) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (NetWorkParam p : params) {
                if (p.isFile()) {
                    // Files are sent as raw octet-stream parts read from getFilePath, with
                    // getFileName as the part's file name.
                    mb.addFormDataPart(p.getKey(), p.getFileName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), new File(p.getFilePath())));
                } else {
                    // Non-file values are sent as text parts next to the files, converted with
                    // String.valueOf.
                    mb.addFormDataPart(p.getKey(), String.valueOf(p.getValue()));
                }
            }
            body = mb.build();
        } else {
            FormBody.Builder fb = new FormBody.Builder();
            // params may be null, in which case an empty form is posted.
            if (params != null) {
                for (NetWorkParam p : params) {
                    fb.add(p.getKey(), String.valueOf(p.getValue()));
                }
            }
            body = fb.build();
        }
        send(context, new Request.Builder().url(url).post(body), callBack);
    }

    /** As post; the search screens' flag (false) asks for nothing more. */
    public static void post(Context context, String url, List<NetWorkParam> params, boolean flag, NetCallBack callBack) {
        post(context, url, params, callBack);
    }

    public static void get(Context context, String url, List<NetWorkParam> params, NetCallBack callBack) {
        // HttpUrl appends and URL-encodes the parameters and keeps any query that url already has.
        HttpUrl.Builder ub = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (NetWorkParam p : params) {
                ub.addQueryParameter(p.getKey(), String.valueOf(p.getValue()));
            }
        }
        send(context, new Request.Builder().url(ub.build()).get(), callBack);
    }

    private static void send(final Context context, Request.Builder rb, final NetCallBack callBack) {
        // The application object must be a PoomcApplication or the cast throws ClassCastException;
        // a missing token is sent as an empty header rather than left out.
        String token = ((PoomcApplication) context.getApplicationContext()).getToken();
        rb.header("jwt-token", token == null ? "" : token);
        // The handler is captured by both callbacks so they can hand work back to the main thread,
        // where toasts, dialogs and activity moves must run.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(rb.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only timeouts get their own text; every other I/O failure shows the
                        // general network error, and the callback is never called.
                        CommonFuncUtil.getToast(context, e instanceof SocketTimeoutException ? "连接超时" : GlobalSet.NetError);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread because reading it blocks; only the
                // resulting text crosses to the main thread.
                final String text = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handle(context, text, callBack);
                    }
                });
            }
        });
    }

    private static void handle(Context context, String text, NetCallBack callBack) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            CommonFuncUtil.getToast(context, GlobalSet.NetError);
            return;
        }
        // optInt gives 0 when code is missing or not a number, which falls through to the last
        // branch.
        int code = json.optInt("code");
        if (code == 1 || code == 200) {
            // The whole reply is passed on, so the callback reads its own data field.
            callBack.excute(json);
        } else if (code == 1005 || code == 1006) {
            CommonFuncUtil.getToast(context, "请重新登录");
            // Without an Activity context only the toast appears, because there is no screen to
            // start the login from.
            if (context instanceof Activity) {
                // Only BaseActivity screens run removeALLActivity before the login screen starts;
                // other activities skip that step.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).removeALLActivity();
                }
                // finish is false, so this call does not finish the current screen.
                CommonFuncUtil.goNextActivityWithNoArgs((Activity) context, LoginActivity.class, false);
            }
        } else {
            // optString gives "" when msg is missing, so an unknown code without a msg shows an
            // empty toast.
            CommonFuncUtil.getToast(context, json.optString("msg"));
        }
    }
}
