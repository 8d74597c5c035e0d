/*
 * Drives the sign-in screens end to end against the inherited stub server: list screens are opened
 * from the home screen, searched, and a row is tapped to reach the screen for signing or
 * confirming. Static helpers answer the camera and video recorder intents those screens start,
 * build a confirmation screen before its details load, and check that list screens start again at
 * page one after a return, a new search or a pull. Tests seed or change server rows first, because
 * the screens read them, and then check both what the screens show and what the server stored.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.ui.activity.ImagePreviewActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.MapActivity;
import com.branolix.poomc.ui.activity.SearchSignConfirmListActivity;
import com.branolix.poomc.ui.activity.SearchSignWorkListActivity;
import com.branolix.poomc.ui.activity.SignConfirmActivity;
import com.branolix.poomc.ui.activity.SignConfirmListActivity;
import com.branolix.poomc.ui.activity.SignWorkActivity;
import com.branolix.poomc.ui.activity.SignWorkListActivity;
import com.branolix.poomc.ui.activity.VideoPlayerActivity;
import com.branolix.poomc.widget.RefreshLayout;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sign-in work: the to-do list and search, signing an item, and its confirmation. */
public class SignTest extends AppTest {

    /**
     * Asks the adapter for a freshly built view of position pos instead of a laid-out child, so
     * rows that are off screen or not yet drawn can still be read and clicked.
     */
    static View row(ListView lv, int pos) {
        return lv.getAdapter().getView(pos, null, lv);
    }

    /**
     * Waits until the adapter exists and holds exactly rows items; for example, a call with 15
     * after a second page of 17 keeps waiting until the list has been emptied and page one has
     * come back.
     */
    static ListView list(Activity a, int id, int rows) {
        ListView lv = a.findViewById(id);
        waitFor(rows + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    /**
     * Finds the search button by its text 搜索 rather than by id, takes the screen it started as
     * cls, then types and searches; results arrive asynchronously, so callers wait on them with
     * list.
     */
    static <T extends Activity> T search(Activity list, Class<T> cls, String text) {
        viewWithText(list.getWindow().getDecorView(), "搜索").performClick();
        T s = next(list, cls);
        type(s, R.id.edtTxtSearch, text);
        click(s, R.id.btnSearch);
        return s;
    }

    /** Answers the camera: writes the picture where the screens read it. */
    static void takePhoto(Activity a) throws Exception {
        // The screen must have just started the image capture action; otherwise the assertion
        // fails before any file is written.
        Intent cap = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cap.getAction());
        // Writes a 40 by 30 JPEG to GlobalSet.IMG_TEMP under external storage before the result is
        // delivered, because the result comes with no data and the screen reads the picture from
        // that fixed path.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), GlobalSet.IMG_TEMP))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(cap, Activity.RESULT_OK, null);
    }

    /** Builds the screen that from started last and taps these controls before its details arrive: nothing opens. */
    static <T extends Activity> T early(Activity from, Class<T> cls, int... controls) {
        // Only create runs, not start or resume, so the controls are tapped while the details have
        // not yet been loaded.
        ActivityController<T> c = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).create();
        for (int id : controls) click(c.get(), id);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // Running the rest of the lifecycle loads the details and makes the screen visible for the
        // caller's checks.
        return c.start().resume().visible().get();
    }

    /** Back on a list screen (paused, resumed): its emptied list is shown at once, then page 1 again. */
    static ListView backTo(Activity a, int id, int rows) {
        // The pause and resume clear the list; inStep checks the list view was told of the emptied
        // adapter before list waits for the first page again.
        backTo(a);
        ListView lv = a.findViewById(id);
        inStep(lv);
        return list(a, id, rows);
    }

    /** 16 copies of a work, so that its member's search finds two pages (15 and 2). */
    static void twoPages(com.branolix.poomc.server.StubServer server, int workId) {
        // Each copy is a clone of the stored row with the id workId * 100 + i, so for work 31 the
        // ids run from 3101 to 3116; with the original row a search by that member then matches 17
        // rows, 15 on page one and 2 on page two.
        for (int i = 1; i <= 16; i++) server.table("works").add(((JSONObject) server.find("works", "id", workId).clone()).fluentPut("id", workId * 100 + i));
    }

    /** After two pages, a new search and a pull each show their emptied list at once and load page 2 next. */
    static void searchAgain(Activity s) throws Exception {
        // The first search page holds 15 rows.
        ListView lv = list(s, R.id.lvSearchlist, 15);
        RefreshLayout more = s.findViewById(R.id.refreshContainer);
        // First visible 5 plus 10 visible reaches the total of 15, the end of the list, and this
        // scroll loads page two, making 17 rows.
        more.onScroll(lv, 5, 10, 15);
        list(s, R.id.lvSearchlist, 17);
        // A new search must drop both pages: inStep checks the emptied list reached the list view,
        // and then page one comes back with 15 rows.
        click(s, R.id.btnSearch);
        inStep(lv);
        list(s, R.id.lvSearchlist, 15);
        // Here 6 plus 9 also reaches 15, so the new search's page two loads as well.
        more.onScroll(lv, 6, 9, 15);
        list(s, R.id.lvSearchlist, 17);
        // A pull to refresh resets to page one in the same way.
        WorkTest.pull(s);
        inStep(lv);
        list(s, R.id.lvSearchlist, 15);
    }

    static void recordVideo(Activity a) {
        // Runs the recorder screen from the intent the sign screen started, then hands its result
        // code and intent back as that request's result.
        Intent rec = shadowOf(a).getNextStartedActivity();
        Activity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, rec).setup().get();
        shadowOf(a).receiveResult(rec, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
    }

    @Test
    public void signInWork() throws Exception {
        // Fixes the position and address the location client reports before the sign screen asks;
        // both are later found on the stored work.
        LocationClient.setPosition(30.61, 114.32, "武汉市江岸区幸福路1号");
        // Marks the GPS provider enabled in the shadow location manager before the screen looks at
        // it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity home = login("zhangsan", "abc12345");
        SignWorkListActivity todo = open(home, "签到任务", SignWorkListActivity.class);
        // This user has two works to sign before the search.
        list(todo, R.id.lvCommonWorklist, 2);
        SearchSignWorkListActivity search = search(todo, SearchSignWorkListActivity.class, "陈");
        ListView found = list(search, R.id.lvSearchlist, 1);
        assertEquals("陈小明", ((TextView) row(found, 0).findViewById(R.id.tvName)).getText().toString());
        row(found, 0).performClick();
        SignWorkActivity sign = next(search, SignWorkActivity.class);

        click(sign, R.id.llVideo);
        recordVideo(sign);
        // With only a video, sending is refused, since the photo and remark are still missing.
        click(sign, R.id.btnSend);
        assertEquals("请完善信息后上传", toast());
        click(sign, R.id.llPhoto1);
        takePhoto(sign);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.rlPhoto1).getVisibility());
        type(sign, R.id.edtTxtRemark, "按时签到");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(sign); // a dialog over the screen
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(sign);
        // A failed fix of the network exception type must keep the send from going out; the
        // finally block restores the GPS type even if the click throws, so later steps get a
        // position.
        LocationClient.setLocType(BDLocation.TypeNetWorkException);
        try {
            click(sign, R.id.btnSend); // no position: nothing is sent
        } finally {
            LocationClient.setLocType(BDLocation.TypeGpsLocation);
        }
        // With a GPS fix the send goes through, and the screen finishes once the server has
        // answered.
        click(sign, R.id.btnSend);
        waitFor("signed", sign::isFinishing);

        // Work 31 is the row reached by the search; signing sets its state to 1 and stores the
        // position, address, remark and the URLs of the uploaded photo and video.
        JSONObject w = server.find("works", "id", 31);
        assertEquals(1, w.getIntValue("state"));
        assertEquals(30.61, w.getDoubleValue("latitude"), 0);
        assertEquals("武汉市江岸区幸福路1号", w.getString("sign_address"));
        assertEquals("按时签到", w.getString("remark"));
        assertTrue(w.getString("photo1_url").endsWith(".jpg"));
        assertTrue(w.getString("video_url").endsWith(".mp4"));
        // The signed work now appears as one of two rows in the confirmation list.
        list(open(home, "签到确认", SignConfirmListActivity.class), R.id.lvCommonWorklist, 2);
    }

    @Test
    public void signConfirmation() {
        MainActivity home = login("zhangsan", "abc12345");
        SignConfirmListActivity confirm = open(home, "签到确认", SignConfirmListActivity.class);
        // One work waits for confirmation before the search.
        list(confirm, R.id.lvCommonWorklist, 1);
        SearchSignConfirmListActivity search = search(confirm, SearchSignConfirmListActivity.class, "王强");
        row(list(search, R.id.lvSearchlist, 1), 0).performClick();
        // User info, location, photo, signature and play are all tapped before the details arrive,
        // and none of them may open a screen.
        SignConfirmActivity detail = early(search, SignConfirmActivity.class, R.id.btnUserInfo, R.id.btnLoc, R.id.ivExamPhoto1, R.id.ivSignatureImage, R.id.ivPlay);
        // The name appearing shows that the details have loaded.
        waitFor("details", () -> "王强".contentEquals(((TextView) detail.findViewById(R.id.tvUserName)).getText()));
        assertEquals("江岸区幸福路3号", ((TextView) detail.findViewById(R.id.addr)).getText().toString());

        click(detail, R.id.ivExamPhoto1);
        // The preview gets the full URL, built from GlobalSet.APP_IMAGE_URL and the stored photo
        // path.
        assertEquals(GlobalSet.APP_IMAGE_URL + "sign/s33.jpg", next(detail, ImagePreviewActivity.class).getIntent().getStringExtra("bmpPath"));
        click(detail, R.id.btnLoc);
        // The map screen receives the signed position and time as extras.
        Intent map = next(detail, MapActivity.class).getIntent();
        assertEquals(30.6, map.getDoubleExtra("latitude", 0), 0);
        assertEquals("2024-05-18 09:30:00", map.getStringExtra("sign_time"));
        click(detail, R.id.ivPlay);
        assertEquals(GlobalSet.APP_IMAGE_URL + "sign/s33.mp4", next(detail, VideoPlayerActivity.class).getIntent().getStringExtra("path"));

        // Refusing the sign-in finishes the screen with a toast, and the server stores state 3 for
        // work 33.
        click(detail, R.id.btnNoPass);
        waitFor("checked", detail::isFinishing);
        assertEquals("审核成功", toast());
        assertEquals(3, server.find("works", "id", 33).getIntValue("state"));
        // The refused work returns to the to-do list, which now has three rows instead of two.
        list(open(home, "签到任务", SignWorkListActivity.class), R.id.lvCommonWorklist, 3);
    }

    @Test
    public void signConfirmationOfANewTask() {
        // A second work to confirm, cloned from work 33 with id 36 and member 2, so the
        // confirmation list has two rows.
        JSONObject liu = ((JSONObject) server.find("works", "id", 33).clone()).fluentPut("id", 36).fluentPut("drug_user_id", 2);
        server.table("works").add(liu);
        MainActivity home = login("zhangsan", "abc12345");
        SignConfirmListActivity confirm = open(home, "签到确认", SignConfirmListActivity.class);
        row(list(confirm, R.id.lvCommonWorklist, 2), 0).performClick();
        SignConfirmActivity detail = next(confirm, SignConfirmActivity.class);
        TextView name = detail.findViewById(R.id.tvUserName);
        waitFor("details", () -> "王强".contentEquals(name.getText()));
        // A new intent for id 36 reaches the screen that is already open; its details must be
        // reloaded and must replace the first ones.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(detail, new Intent(detail, SignConfirmActivity.class).putExtra("id", 36));
        waitFor("new task", () -> "刘芳".contentEquals(name.getText()));
        // Passing applies only to the task now shown: row 36 gets state 2, and work 33 keeps state
        // 1.
        click(detail, R.id.btnPass);
        waitFor("checked", detail::isFinishing);
        assertEquals(2, liu.getIntValue("state"));
        assertEquals(1, server.find("works", "id", 33).getIntValue("state"));
    }

    @Test
    public void searchesStartAgainAtPageOne() throws Exception {
        // Both works get 16 copies, so both lists and both searches run to a second page.
        twoPages(server, 31); // 陈小明's sign-in to do
        twoPages(server, 33); // 王强's to confirm
        MainActivity home = login("zhangsan", "abc12345");
        SignWorkListActivity todo = open(home, "签到任务", SignWorkListActivity.class);
        // At first only page one, with 15 rows, is shown.
        list(todo, R.id.lvCommonWorklist, 15);
        // Returning to the list also reloads it from page one.
        backTo(todo, R.id.lvCommonWorklist, 15);
        searchAgain(search(todo, SearchSignWorkListActivity.class, "陈小明"));
        SignConfirmListActivity confirm = open(home, "签到确认", SignConfirmListActivity.class);
        list(confirm, R.id.lvCommonWorklist, 15);
        backTo(confirm, R.id.lvCommonWorklist, 15);
        searchAgain(search(confirm, SearchSignConfirmListActivity.class, "王强"));
    }
}
