/*
 * Covers the personal centre for zhangsan: the profile fields, a scanner round trip for both a
 * result and a failed scan, the version check and installer start, logout, and the push client id
 * sent with login. Each test logs in and then drives one row of the personal screen.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.ui.activity.LoginActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.PersonalActivity;
import com.branolix.poomc.ui.activity.UpdatePwdActivity;
import com.igexin.sdk.PushManager;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PersonalTest extends AppTest {

    private PersonalActivity personal(MainActivity home) {
        return open(home, "个人中心", PersonalActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the scanner stand-in that p started and hands its result back. */
    private static void scan(PersonalActivity p, String result) {
        // nextResult is set before the scanner screen is built, because the screen's setup uses it
        // to set its result. null gives the failed-scan case.
        CaptureActivity.nextResult = result;
        click(p, R.id.layout0);
        Intent start = shadowOf(p).getNextStartedActivityForResult().intent;
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        // Hands the scanner's result code and intent back to p, just as a returning activity
        // would.
        shadowOf(p).receiveResult(start, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    @Test
    public void profileScanAndPassword() {
        PersonalActivity p = personal(login("zhangsan", "abc12345"));
        waitFor("profile", () -> text(p, R.id.tvSecretaryName).equals("张三"));
        assertEquals("幸福社区", text(p, R.id.tvUserName));
        scan(p, "DRUG-0001");
        assertEquals("解析结果:DRUG-0001", ShadowToast.getTextOfLatestToast());
        scan(p, null);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        click(p, R.id.layout1);
        next(p, UpdatePwdActivity.class);
    }

    @Test
    public void versionCheck() throws Exception {
        PersonalActivity p = personal(login("zhangsan", "abc12345"));
        click(p, R.id.layout3);
        // With no newer release, the check only shows a toast.
        waitForToast("当前已经是最新版 !");
        // A release with versionCode 2 makes the next check download poomc.apk and start an
        // ACTION_VIEW installer. The file's bytes must be exactly "apk 2.0".
        server.table("releases").add(new JSONObject().fluentPut("versionCode", 2).fluentPut("versionName", "2.0").fluentPut("apk", "poomc.apk"));
        click(p, R.id.layout3);
        Intent[] install = new Intent[1];
        waitFor("installer", () -> (install[0] = shadowOf(p).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        File apk = new File(Environment.getExternalStorageDirectory(), "poomc.apk");
        assertEquals("apk 2.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void logoutClosesTheSession() {
        MainActivity home = login("zhangsan", "abc12345");
        PersonalActivity p = personal(home);
        click(p, R.id.btnLogout);
        next(p, LoginActivity.class);
        assertFalse(((PoomcApplication) RuntimeEnvironment.getApplication()).isLogin());
        // Logout must close both the personal screen and the home screen under it, as well as
        // clearing the login flag.
        assertTrue(home.isFinishing() && p.isFinishing());
    }

    /** The push service's client id is sent with the next login. */
    @Test
    public void pushClientIdGoesWithLogin() throws Exception {
        // The id handed to the push manager before login must be stored as the user's
        // registration_id on the server.
        PushManager.getInstance().receiveClientId(RuntimeEnvironment.getApplication(), "cid-42");
        login("zhangsan", "abc12345");
        assertEquals("cid-42", server.find("users", "username", "zhangsan").getString("registration_id"));
    }
}
