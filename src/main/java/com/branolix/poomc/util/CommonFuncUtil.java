/*
 * Gives screens one place to show messages and to move between activities. Short text goes through
 * CenterToast. Error, success and warning messages all go through showAlert as SweetAlert dialogs
 * with one confirm button. Every activity move builds its Intent in intent(), which adds extras
 * only when a Bundle is given, and then either starts the screen plainly (optionally finishing the
 * caller) or starts it for a result. The class also reads the app's label and version from the
 * PackageManager and keeps search history entries free of duplicates.
 */
package com.branolix.poomc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.branolix.poomc.bean.AppVersion;
import com.branolix.poomc.widget.CenterToast;

import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 公共方法: toasts, SweetAlert messages and moving between screens.
 */
public class CommonFuncUtil {

    /**
     * A plain centred text message; unlike the get*Toast methods below, it opens no dialog and
     * needs no button press.
     */
    public static void getToast(Context context, String msg) {
        CenterToast.showToast(context, msg);
    }

    public static void getErrorToast(Context context, String msg) {
        getErrorToast(context, msg, null);
    }

    /**
     * The two-argument form passes a null callback, so the library's default confirm handling
     * applies.
     */
    public static void getErrorToast(Context context, String msg, ToastCallBack callBack) {
        showAlert(context, SweetAlertDialog.ERROR_TYPE, msg, callBack);
    }

    public static void getSuccessToast(Context context, String msg, ToastCallBack callBack) {
        showAlert(context, SweetAlertDialog.SUCCESS_TYPE, msg, callBack);
    }

    public static void getWarnToast(Context context, String msg, ToastCallBack callBack) {
        showAlert(context, SweetAlertDialog.WARNING_TYPE, msg, callBack);
    }

    /** Without a callback the dialog closes itself on confirm; a callback decides for itself. */
    private static void showAlert(Context context, int type, String msg, final ToastCallBack callBack) {
        // The title carries the whole message, and the confirm button reads 确定 whatever the type.
        SweetAlertDialog dialog = new SweetAlertDialog(context, type).setTitleText(msg).setConfirmText("确定");
        if (callBack != null) {
            // Setting a listener takes over the confirm button, so the callback receives the
            // dialog and must dismiss it if the dialog should close.
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    callBack.callback(sweetAlertDialog);
                }
            });
        }
        dialog.show();
    }

    public static void goNextActivityWithNoArgs(Activity activity, Class<?> cls, boolean finish) {
        goNextActivityWithArgs(activity, cls, null, finish);
    }

    /**
     * With finish true the caller is closed right after the launch, so Back from the new screen
     * skips it; with false the caller stays on the back stack.
     */
    public static void goNextActivityWithArgs(Activity activity, Class<?> cls, Bundle bundle, boolean finish) {
        activity.startActivity(intent(activity, cls, bundle));
        if (finish) {
            activity.finish();
        }
    }

    public static void goNextActivityWithNoArgsForResult(Activity activity, Class<?> cls, int requestCode) {
        goNextActivityWithArgsForResult(activity, cls, null, requestCode);
    }

    /**
     * requestCode comes back in the caller's onActivityResult so it can tell which screen replied;
     * there is no finish option because the caller has to stay alive to get the result.
     */
    public static void goNextActivityWithArgsForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        activity.startActivityForResult(intent(activity, cls, bundle), requestCode);
    }

    private static Intent intent(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // A null bundle means no extras, which is how the NoArgs variants reach this method.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /** The app's label, or "" while the context is not attached yet. */
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Any failure while reading the label becomes the empty string, so callers always get
            // text and never an exception.
            return context.getPackageManager().getApplicationLabel(info).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The installed app's version code and name. */
    public static AppVersion getVersion(Context context) {
        // The object is created before the lookup, so a failure still returns an AppVersion whose
        // code and name keep their initial values.
        AppVersion version = new AppVersion();
        try {
            // Flags 0 asks only for the basic PackageInfo, which already holds versionCode and
            // versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version.setVersionCode(info.versionCode);
            version.setVersionName(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /** Adds a non-empty text to the search history unless it is there already. */
    public static List<String> addWithoutDuplit(List<String> items, String text) {
        // TextUtils.isEmpty is true for both null and "", so neither is stored; the list is
        // changed in place, keeps insertion order and must not be null.
        if (!TextUtils.isEmpty(text) && !items.contains(text)) {
            items.add(text);
        }
        // The same list instance is returned, so callers may use the result or ignore it.
        return items;
    }
}
