/*
 * Registers a new account from the login screen and then logs in with it. A failed submit shows
 * the first check that fails. The SMS code is read from the server's sms_codes table, and the
 * region comes from a four-level picker. Logging in with the new phone number and password proves
 * that the account works.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.ListView;

import com.branolix.poomc.ui.activity.LoginActivity;
import com.branolix.poomc.ui.activity.RegisterActivity;
import com.branolix.poomc.ui.activity.RegisterAfterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AppTest {

    /** Taps the region named text in the picker once its level has loaded. */
    private static void pick(Dialog picker, String text) {
        // Each level's names appear only after the tap on the level above. The adapter position is
        // the child index plus the first visible position.
        waitFor("region " + text, () -> viewWithText(picker.getWindow().getDecorView(), text) != null);
        ListView list = (ListView) viewWithText(picker.getWindow().getDecorView(), text).getParent();
        int pos = list.indexOfChild(viewWithText(list, text)) + list.getFirstVisiblePosition();
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    @Test
    public void registerThenLogIn() {
        LoginActivity login = loginScreen();
        waitFor("register link", () -> login.findViewById(R.id.version).isShown());
        click(login, R.id.version);
        RegisterActivity reg = next(login, RegisterActivity.class);

        click(reg, R.id.btnLogin);
        // With nothing filled in, the region is the first thing reported missing.
        assertEquals("请选择地区", toast());

        type(reg, R.id.phone, "13912345678");
        click(reg, R.id.verify);
        waitForToast("验证码已发送至您的手机");
        String code = server.find("sms_codes", "phone", "13912345678").getString("code");

        click(reg, R.id.community);
        Dialog picker = ShadowDialog.getLatestDialog();
        pick(picker, "湖北省");
        pick(picker, "武汉市");
        pick(picker, "江岸区");
        pick(picker, "幸福社区");
        // The four picked names are joined into one address, and the picker closes after the last
        // level.
        waitFor("address", () -> ((android.widget.TextView) reg.findViewById(R.id.community)).getText().toString().equals("湖北省武汉市江岸区幸福社区"));
        assertFalse(picker.isShowing());

        type(reg, R.id.name, "赵六");
        type(reg, R.id.psd, "pass1234");
        type(reg, R.id.psd2, "pass1234");
        click(reg, R.id.btnLogin);
        // With region, name and matching passwords filled in, the missing code is the only check
        // left to fail.
        assertEquals("请填写验证码！", toast());
        type(reg, R.id.verifycode, code);
        click(reg, R.id.btnLogin);
        waitFor("registered", reg::isFinishing);
        next(reg, RegisterAfterActivity.class);

        login("13912345678", "pass1234");
    }
}
