/*
 * Covers start-up routing, login and what it stores in the application object, the server-address
 * check, rejected logins, and the forced password change for a weak password. Each test drives the
 * screens through AppTest helpers and reads the results back through app(). A test that swaps a
 * server route puts it back in finally, so later logins see the usual reply.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.ui.activity.LoginActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.StartActivity;
import com.branolix.poomc.ui.activity.UpdatePwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class LoginTest extends AppTest {

    private PoomcApplication app() {
        return (PoomcApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startGoesHomeWhenLoggedIn() {
        // With the login flag already set, the start screen must finish and open the home screen
        // instead of the login form.
        app().setLogin(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor("start", start::isFinishing);
        next(start, MainActivity.class);
    }

    @Test
    public void loginStoresTokenAndFlags() {
        login("zhangsan", "abc12345");
        assertTrue(app().isLogin());
        assertFalse(app().getToken().isEmpty());
        assertEquals("张三", app().getRealName());
        assertEquals(1, app().getmIsUran());
        assertEquals(1, app().getmIsSign());
        assertEquals(1, app().getmIsLeave());
        assertEquals(1, app().getmHasGetOut());
        // No stored preference value equals the password, so login keeps the password out of
        // shared preferences.
        assertFalse(app().getSharedPreferences(PoomcApplication.SP_NAME, Context.MODE_PRIVATE).getAll().containsValue("abc12345"));
    }

    /** A check reply without a scheme keeps the server address as it is. */
    @Test
    public void emptyCheckReplyKeepsTheServerAddress() {
        server.route("check", r -> "");
        try {
            login("zhangsan", "abc12345");
        } finally {
            // Restored in finally with a reply of http, so a failing login cannot leave the empty
            // reply in place.
            server.route("check", r -> "http");
        }
        assertTrue(GlobalSet.APP_SERVER_URL.startsWith("http://"));
    }

    @Test
    public void emptyFieldOrWrongPasswordDoesNotLogIn() {
        LoginActivity login = loginScreen();
        // Both fields are empty, so the login is refused on the spot with a toast.
        click(login, R.id.btnLogin);
        assertEquals("账号密码不能为空", toast());
        type(login, R.id.edtTxtAcc, "zhangsan");
        type(login, R.id.edtTxtPwd, "wrong999");
        click(login, R.id.btnLogin);
        waitForToast("账号或密码错误");
        // After a wrong password the login screen stays open and the login flag stays unset.
        assertFalse(login.isFinishing());
        assertFalse(app().isLogin());
    }

    /** A weak password is changed first; then only the new one logs in. */
    @Test
    public void weakPasswordMustBeChanged() {
        LoginActivity login = loginScreen();
        type(login, R.id.edtTxtAcc, "weak");
        type(login, R.id.edtTxtPwd, "123456");
        click(login, R.id.btnLogin);
        // The weak-password warning arrives as a SweetAlertDialog while the user is still logged
        // out. Confirming it opens the change screen with fromLogin set to 1.
        waitFor("warning", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertFalse(app().isLogin());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        UpdatePwdActivity pwd = next(login, UpdatePwdActivity.class);
        assertEquals(1, pwd.getIntent().getIntExtra("fromLogin", 0));
        type(pwd, R.id.oldPwd, "123456");
        type(pwd, R.id.newPwd, "strong123");
        type(pwd, R.id.newPwd2, "strong123");
        click(pwd, R.id.btnSubmit);
        waitFor("changed", pwd::isFinishing);
        // Finishing the change starts a fresh login screen from the password screen. That screen
        // is the one used for the retry.
        LoginActivity again = next(pwd, LoginActivity.class);
        type(again, R.id.edtTxtAcc, "weak");
        type(again, R.id.edtTxtPwd, "123456");
        click(again, R.id.btnLogin);
        waitForToast("账号或密码错误");
        login("weak", "strong123");
        assertTrue(app().isLogin());
    }
}
