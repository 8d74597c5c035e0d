/*
 * Repeats Net's reply and failure handling for code that makes its own requests, so both paths
 * show the same toasts and send an expired login back to LoginActivity. A change to the codes or
 * texts in one of them belongs in the other as well.
 */
package com.branolix.poomc.util;

import android.app.Activity;
import android.content.Context;

import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.ui.activity.LoginActivity;

import org.json.JSONObject;

import java.net.SocketTimeoutException;

/** Failure handling for requests made outside Net, the same way Net does it. */
public class NetWorkErrorUtil {

    /** A reply whose code is not success: 1005/1006 go back to login, others show msg. */
    public static void handleResponseError(Context context, JSONObject result) {
        // Success codes 1 and 200 are not checked here, so they too would reach the msg branch; a
        // missing code reads as 0 and does the same.
        int code = result.optInt("code");
        if (code == 1005 || code == 1006) {
            CommonFuncUtil.getToast(context, "请重新登录");
            // Each step checks the context type on its own; a context that is not an Activity gets
            // only the toast.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).removeALLActivity();
            }
            if (context instanceof Activity) {
                CommonFuncUtil.goNextActivityWithNoArgs((Activity) context, LoginActivity.class, false);
            }
        } else {
            CommonFuncUtil.getToast(context, result.optString("msg"));
        }
    }

    /** The request itself failed. */
    public static void handleError(Context context, Exception e) {
        CommonFuncUtil.getToast(context, e instanceof SocketTimeoutException ? "连接超时" : GlobalSet.NetError);
    }
}
