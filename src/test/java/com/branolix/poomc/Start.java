/*
 * Runs the app once outside the test suite. main starts StubServer.main on a daemon thread, waits
 * half a second, runs Launch through JUnitCore, prints any failures and exits with 0 or 1. Launch
 * builds StartActivity and then follows each screen that gets started: it polls the current
 * screen's shadow for a started intent, builds the new screen from that intent, prints its visible
 * texts and saves a PNG of its window, numbered by the shots counter. When start.user is set, it
 * also fills in the login fields and follows the screen that the login opens.
 */
package com.branolix.poomc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolix.poomc.server.StubServer;
import com.branolix.poomc.ui.activity.StartActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -q test-compile exec:exec@start): the server replacement on port 8765, then the
 * launcher screen under Robolectric; prints each screen reached with its texts and draws it to
 * target/start-N.png. With -Dstart.user=… -Dstart.pwd=… it also logs in.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        // The server thread is a daemon so it never holds the JVM open, and the sleep gives it
        // time to start before the screens send requests.
        Thread server = new Thread(() -> {
            try {
                StubServer.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.setDaemon(true);
        server.start();
        Thread.sleep(500);
        Result r = new JUnitCore().run(Launch.class);
        // Every failure's stack trace goes to stderr, and the exit code is 0 only when the run
        // succeeded.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println("start: " + (r.wasSuccessful() ? "OK" : "FAILED"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Nested, so Surefire never runs it as a test. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        /**
         * Counts the pictures written so far, so each screen gets the next file number, starting
         * at 1.
         */
        private int shots;

        @Test
        public void launch() throws Exception {
            // setup runs the whole lifecycle up to resume and makes the screen visible.
            Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
            screen = follow(screen);
            String user = System.getProperty("start.user");
            // Without start.user, or with it set to an empty string, only the screen that the
            // launcher opens is shown; the password defaults to an empty string.
            if (user != null && !user.isEmpty()) {
                ((TextView) screen.findViewById(R.id.edtTxtAcc)).setText(user);
                ((TextView) screen.findViewById(R.id.edtTxtPwd)).setText(System.getProperty("start.pwd", ""));
                screen.findViewById(R.id.btnLogin).performClick();
                follow(screen);
            }
        }

        /** Waits until from starts another screen, then shows that one. */
        private Activity follow(Activity from) throws Exception {
            Intent next = null;
            // Polls up to 500 times, idling the main looper and then sleeping 20 ms, which gives
            // another screen about 10 seconds to start.
            for (int i = 0; i < 500 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(from).getNextStartedActivity();
                Thread.sleep(20);
            }
            // If no screen was started, the current one is shown and returned.
            if (next == null) {
                show(from);
                return from;
            }
            // The started intent names the class, which is loaded and built with that same intent
            // so the new screen gets its extras.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, next).setup().get();
            // Fifty more idle rounds, about one second, let the new screen's first work update its
            // views before they are read.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            show(a);
            return a;
        }

        private void show(Activity a) throws Exception {
            StringBuilder texts = new StringBuilder();
            collect(a.getWindow().getDecorView(), texts);
            System.out.println("screen: " + a.getClass().getSimpleName() + "\n  texts:" + texts);
            View decor = a.getWindow().getDecorView();
            // A window that has not been laid out has a width or height of 0, and Math.max keeps
            // the bitmap at least 1 by 1, because createBitmap rejects zero sizes.
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            // The pre-increment gives start-1.png first; the target directory must already exist,
            // or FileOutputStream throws.
            String file = "target/start-" + (++shots) + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file);
        }

        private void collect(View v, StringBuilder out) {
            // Hidden and gone views are skipped together with all of their children.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                CharSequence h = ((TextView) v).getHint();
                // Text takes precedence over a hint; an empty field that has a hint is printed as
                // the hint plus an ellipsis, so fields that are still blank can be told apart.
                if (t.length() > 0) {
                    out.append(" [").append(t).append(']');
                } else if (h != null) {
                    out.append(" [").append(h).append("…]");
                }
            }
            // Walks every child recursively, in layout order.
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    collect(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }
    }
}
