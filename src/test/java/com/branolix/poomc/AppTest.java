/*
 * Base class for Robolectric tests that drive the app's screens against a shared stub server.
 * Before each test it resets the server, points GlobalSet's URLs at it and installs a camera
 * activity. The static helpers then type, click, run the main looper until replies from background
 * threads arrive, and build each screen the previous one started, so a test walks the app as a
 * user would. The screen-building helpers consume the started intent, so each started screen can
 * be taken only once.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.server.StubServer;
import com.branolix.poomc.ui.activity.LoginActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.StartActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: the server replacement on loopback, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void pointAtServer() {
        // One server is shared by all tests. reset returns it to its starting data, so tests do
        // not see each other's changes.
        server = StubServer.shared();
        server.reset();
        // Mounted external storage lets the app's storage checks pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String base = server.baseUrl();
        // Every URL the app builds starts from these fields, so they must be set before any screen
        // is created.
        GlobalSet.BASE_URL = base;
        GlobalSet.APP_SERVER_URL = base + "index.php/";
        GlobalSet.APP_IMAGE_URL = base + "uploads/";
        GlobalSet.APP_DOWNLOAD_URL = base + "download/";
        GlobalSet.CHECK_HTTP_HTTPS_URL = base + "check";
    }

    /** A camera app the capture intent resolves to; FileProvider forgets the last test's storage folder. */
    @Before
    public void installCamera() throws Exception {
        // FileProvider keeps its path roots in a static cache. Clearing it makes the next lookup
        // use this test's storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ComponentName cam = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cam);
        // The filter with the default category makes an implicit ACTION_IMAGE_CAPTURE intent
        // resolve to this activity.
        IntentFilter f = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cam, f);
    }

    /** Runs the main looper until cond holds (network replies arrive from other threads). */
    protected static void waitFor(String what, BooleanSupplier cond) {
        // Gives up after 15 s. The short sleep lets network threads post their results before the
        // looper runs again.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs every task queued on the main looper, including callbacks that network threads
            // have posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The bytes the server replacement serves under this upload name. */
    protected static byte[] served(String name) throws Exception {
        // Fetches over real HTTP from the upload URL, so the bytes are what the server serves.
        try (InputStream in = new URL(GlobalSet.APP_IMAGE_URL + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The text of the latest toast, plain or CenterToast. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        // A toast with a custom view carries its text in R.id.toast_text. A plain toast has no
        // such view, and its text comes from ShadowToast instead.
        TextView text = v == null ? null : (TextView) v.findViewById(R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    /** Builds the screen that from started last, checking that it is cls. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start fails the not-null check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, with the started intent as the screen's intent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void click(Activity a, int id) {
        // Throws NullPointerException if the screen has no view with that id.
        a.findViewById(id).performClick();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The first view under root showing exactly text. */
    protected static View viewWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the search ignoring case, so the loop keeps
        // only an exact match.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    /** Comes back to a screen that another one covered: its onPause, then its onResume. */
    protected static void backTo(Activity a) {
        // Only the pause and resume callbacks run; stop and restart are not called.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** The list view was told at once of its adapter's new count (else its next layout throws IllegalStateException). */
    protected static void inStep(ListView lv) {
        // ListView.getCount is the count it last took from the adapter, so equality shows the
        // adapter reported its change.
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
    }

    /** From the launcher: StartActivity, then the login screen, then the home screen. */
    protected MainActivity login(String user, String pwd) {
        // The login screen must finish, which waitFor awaits, and must start MainActivity.
        LoginActivity login = loginScreen();
        type(login, R.id.edtTxtAcc, user);
        type(login, R.id.edtTxtPwd, pwd);
        click(login, R.id.btnLogin);
        waitFor("login", login::isFinishing);
        return next(login, MainActivity.class);
    }

    protected LoginActivity loginScreen() {
        // The start screen must finish on its own and start the login screen.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor("start", start::isFinishing);
        return next(start, LoginActivity.class);
    }

    /** Taps the home screen's entry with this text and builds the screen it opens. */
    protected static <T extends Activity> T open(Activity home, String entry, Class<T> cls) {
        // Searches the whole window and takes the first exact match, so the entry text must not
        // also appear elsewhere above it.
        View v = viewWithText(home.getWindow().getDecorView(), entry);
        assertNotNull("no entry " + entry, v);
        v.performClick();
        return next(home, cls);
    }
}
