/*
 * Drives the visit (家访) screens against the stub server: the paged to-do list and its search, the
 * recording screen with its theme and type dialogs, questionnaire, photo, audio and end time, and
 * the screens that show a stored visit. Helpers read names from the list's adapter, unwrapping a
 * header adapter if there is one, answer the camera and the questionnaire by delivering activity
 * results, and tap rows in the latest dialog. strictPlayers installs a create listener that makes
 * each new MediaPlayer assert on calls made in the wrong state and stores it in the static player
 * slot, so a test can inspect the player that a screen created. The tests end by checking both the
 * stored visit rows and what the view screens show.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.SignWorkListBean;
import com.branolix.poomc.server.Req;
import com.branolix.poomc.ui.activity.DrugerInfoActivity;
import com.branolix.poomc.ui.activity.InteractionConfirmActivity;
import com.branolix.poomc.ui.activity.InteractionConfirmListActivity;
import com.branolix.poomc.ui.activity.InteractionConfirmViewActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.MemberIndexActivity;
import com.branolix.poomc.ui.activity.MemberListNoCommunityActivity;
import com.branolix.poomc.ui.activity.NoComInteractionConfirmListActivity;
import com.branolix.poomc.ui.activity.NoComInteractionConfirmViewActivity;
import com.branolix.poomc.ui.activity.QuestionnaireActivity2;
import com.branolix.poomc.ui.activity.SearchInteractionListActivity;
import com.branolix.poomc.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Visits (家访): the to-do list and its search, recording a visit with questionnaire, photo and audio, viewing it. */
public class VisitTest extends AppTest {

    /**
     * A HeaderViewListAdapter is unwrapped so that the count and items are only data rows, and
     * every item must be a SignWorkListBean; a null adapter gives an empty list, so waits can poll
     * before the first load.
     */
    private static List<String> names(ListView lv) {
        List<String> n = new ArrayList<>();
        ListAdapter ad = lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            n.add(((SignWorkListBean) ad.getItem(i)).getDrug_name());
        }
        return n;
    }

    private static InteractionConfirmListActivity openList(MainActivity home) {
        // Opens the list from the home tile 家访列表 and waits until page one holds 15 names.
        InteractionConfirmListActivity list = open(home, "家访列表", InteractionConfirmListActivity.class);
        ListView lv = list.findViewById(R.id.lvCommonWorklist);
        waitFor("first page", () -> names(lv).size() == 15);
        return list;
    }

    /** Expands the row at pos and returns its visit log rows once loaded. */
    private static ViewGroup visitLog(ListView lv, int pos, int rows) {
        // The row is built again after the click, so the view that is read is one built with the
        // row expanded; its log rows load later, hence the wait for exactly rows children.
        lv.getAdapter().getView(pos, null, lv).findViewById(R.id.show).performClick();
        ViewGroup log = lv.getAdapter().getView(pos, null, lv).findViewById(R.id.list);
        waitFor("visit log", () -> log.getChildCount() == rows);
        return log;
    }

    /** Answers the camera intent the screen started by writing the photo where it asked for it. */
    private static void takePhoto(Activity a) throws Exception {
        click(a, R.id.llPhoto1);
        // The capture must have been started for a result, so that receiveResult can route the
        // answer back to it.
        Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Copies a real PNG to image.jpg under external storage, the path the screen reads the
        // photo from once the result arrives; the data is PNG despite the name.
        Files.copy(Paths.get("src/main/res/mipmap/ic_loc.png"), new File(Environment.getExternalStorageDirectory(), "image.jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The result has no data intent, and the photo slot becomes visible once the screen has
        // loaded the file.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlPhoto1).getVisibility());
    }

    /** Players that, like a device's, refuse start() before they are prepared; the last one made is kept. */
    private static final MediaPlayer[] player = new MediaPlayer[1];

    private static void strictPlayers() {
        // From here on, every MediaPlayer created asserts on a call made in the wrong state
        // instead of ignoring it, so a start() before prepare fails the test; each new player
        // overwrites the slot.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            player[0] = mp;
        });
    }

    private static void pick(int pos) {
        // Taps the row at pos in the list of the dialog shown last.
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lvVisitType);
        lv.getAdapter().getView(pos, null, lv).performClick();
    }

    @Test
    public void listPagesAndSearchesByName() {
        InteractionConfirmListActivity list = openList(login("zhangsan", "abc12345"));
        ListView lv = list.findViewById(R.id.lvCommonWorklist);
        assertTrue(names(lv).contains("陈小明"));
        // Selecting row 14, the last row of page one, loads the second page.
        lv.setSelection(14);
        waitFor("second page", () -> names(lv).size() > 15);

        viewWithText(list.getWindow().getDecorView(), "搜索").performClick();
        SearchInteractionListActivity search = next(list, SearchInteractionListActivity.class);
        // An empty search is refused with a toast.
        click(search, R.id.btnSearch);
        assertEquals("请输入搜索人姓名", toast());
        type(search, R.id.edtTxtSearch, "王强");
        click(search, R.id.btnSearch);
        ListView found = search.findViewById(R.id.lvSearchlist);
        waitFor("search result", () -> names(found).size() == 1);
        assertEquals("王强", names(found).get(0));

        type(search, R.id.edtTxtSearch, "孙伟"); // 16 visits to do
        // Searching twice in a row: each search must start again at page one with 15 names, and
        // page two then adds the sixteenth.
        for (int i = 0; i < 2; i++) {
            click(search, R.id.btnSearch);
            inStep(found); // the old rows leave the list view before the reply comes
            waitFor("page 1", () -> names(found).size() == 15);
            found.setSelection(14);
            waitFor("page 2", () -> names(found).size() == 16);
        }
    }

    /** Answers the visit's questionnaire (是, 家人 and 同事, 情况稳定) and hands the answers back to the visit. */
    private static void answerQuestionnaire(InteractionConfirmActivity a) {
        click(a, R.id.btnQuestionnaire);
        QuestionnaireActivity2 q = next(a, QuestionnaireActivity2.class);
        ViewGroup qs = q.findViewById(R.id.llQuestion);
        // The questions come from the server, and three rows are expected.
        waitFor("questions", () -> qs.getChildCount() == 3);
        ViewGroup[] answers = new ViewGroup[3];
        for (int i = 0; i < 3; i++) answers[i] = qs.getChildAt(i).findViewById(R.id.lly_answer);
        // Child 0 of question 0 is 是, children 0 and 2 of question 1 are 家人 and 同事, and question 2
        // takes typed text.
        answers[0].getChildAt(0).performClick();
        answers[1].getChildAt(0).performClick();
        answers[1].getChildAt(2).performClick();
        ((TextView) answers[2].getChildAt(0)).setText("情况稳定");
        click(q, R.id.btnSubmit);
        // Submitting must finish the questionnaire at once, with its result already set.
        assertTrue(q.isFinishing());
        // The questionnaire's result code and intent are delivered to the visit screen as the
        // result of the request that started it.
        shadowOf(a).receiveResult(q.getIntent(), shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
    }

    @Test
    public void recordingAVisitStoresItAndClosesTheWork() throws Exception {
        MainActivity home = login("zhangsan", "abc12345");
        ListView lv = openList(home).findViewById(R.id.lvCommonWorklist);
        // The row is found by the member's name through indexOf instead of by a fixed position,
        // because page order can change.
        lv.getAdapter().getView(names(lv).indexOf("陈小明"), null, lv).findViewById(R.id.tvOperation).performClick();
        // The list view's context is the list screen, which is the screen that started the visit
        // screen.
        InteractionConfirmActivity a = next((Activity) lv.getContext(), InteractionConfirmActivity.class);
        assertEquals("陈小明", ((TextView) a.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestedPermissions.length); // through EasyPermissions

        // Saving with nothing filled in names the two required fields, theme and address.
        click(a, R.id.btnSave);
        assertEquals("家访主题，地址必须填写，请检查后再提交", toast());
        // Theme choice 1 gives the topic 家庭访谈 that is checked on the stored row below.
        click(a, R.id.rlVisitTheme);
        pick(1);
        type(a, R.id.edtTxtAddress, "江岸区幸福路1号");
        click(a, R.id.rlVisitType);
        waitFor("visit types", () -> ShadowDialog.getLatestDialog().isShowing()); // the theme dialog was closed
        pick(0);
        assertEquals("入户走访", ((TextView) a.findViewById(R.id.tvVisitType)).getText().toString());
        // With theme, address and type set, the photo is what is required next.
        click(a, R.id.btnSave);
        assertEquals("请拍摄照片", toast());

        answerQuestionnaire(a);
        assertNotNull(viewWithText(a.findViewById(R.id.llQuestionnaireResult), "家人，同事"));

        takePhoto(a);
        View rec = a.findViewById(R.id.llBtnStartRecord);
        // Holding the record button changes its label, and lifting it 100 ms later stops the
        // recording, whose file name then appears in tvRecordName.
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("松开保存", ((TextView) a.findViewById(R.id.tvStartRecord)).getText().toString());
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        String record = ((TextView) a.findViewById(R.id.tvRecordName)).getText().toString();
        // From here on, players are strict, and setting the recording as a data source throws an
        // IOException, as for a file that can't be read yet.
        strictPlayers();
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(FileUtils.SDPATH, record).getPath()), new IOException("unreadable"));
        View play = a.findViewById(R.id.iconBtnPlay);
        play.performClick(); // the recording can't be read yet: nothing plays
        // After the failure, the play icon must not have switched to pause.
        assertNotEquals(R.drawable.icon_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        Files.write(new File(FileUtils.SDPATH, record).toPath(), "voice".getBytes(StandardCharsets.UTF_8)); // what the microphone gave
        // Marks the work finished and sets an end time with the dialog's positive button.
        click(a, R.id.rdoBtnFinish);
        click(a, R.id.rlEndTime);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work, so tvEndTime is filled in before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String end = ((TextView) a.findViewById(R.id.tvEndTime)).getText().toString();
        click(a, R.id.btnSave);
        waitForToast("提交成功");
        // The screen reports RESULT_CODE_INTERACTION to the list that started it.
        assertEquals(InteractionConfirmActivity.RESULT_CODE_INTERACTION, shadowOf(a).getResultCode());
        backTo((Activity) lv.getContext());
        inStep(lv); // the rows cleared on return leave the list view before page one comes back

        // The last row of the visits table is the visit just saved.
        JSONObject v = server.table("visits").get(server.table("visits").size() - 1);
        assertEquals("家庭访谈", v.getString("topic"));
        assertEquals(end, v.getString("end_time"));
        assertEquals("江岸区幸福路1号", v.getString("address"));
        assertEquals("入户走访", v.getString("visits_type"));
        // Work 6 is the work of the tapped row; saving it as finished gives it state 2, and it
        // then leaves the to-do list.
        assertEquals(6, v.getIntValue("community_work_id"));
        assertEquals(2, v.getIntValue("work_tag"));
        assertTrue(v.getString("formatted_content").contains("\"answer\":\"情况稳定\""));
        // served fetches the uploaded file by its stored path; the audio is the five bytes written
        // above.
        assertEquals("voice", new String(served(v.getString("wav_url")), StandardCharsets.UTF_8));
        assertTrue(served(v.getString("photo1_url")).length > 0);
        assertEquals(2, server.find("works", "id", 6).getIntValue("state"));
        ListView again = openList(home).findViewById(R.id.lvCommonWorklist);
        assertFalse(names(again).contains("陈小明"));
    }

    @Test
    public void viewingAVisitShowsItAndPlaysItsAudio() throws Exception {
        Req.Upload f = new Req.Upload();
        f.fileName = "a.mp3";
        f.bytes = "voice".getBytes(StandardCharsets.UTF_8);
        // Stores an audio file on the server and points visit 1's wav_url at it, so the view
        // screen has something to play.
        String wav = server.store(f, "visits");
        server.find("visits", "id", 1).put("wav_url", wav);
        ListView lv = openList(login("zhangsan", "abc12345")).findViewById(R.id.lvCommonWorklist);
        // This member's row has one logged visit.
        ViewGroup log = visitLog(lv, names(lv).indexOf("王强"), 1);
        assertEquals("个人访谈", ((TextView) log.getChildAt(0).findViewById(R.id.topic)).getText().toString());
        log.getChildAt(0).performClick();
        InteractionConfirmViewActivity v = next((Activity) lv.getContext(), InteractionConfirmViewActivity.class);
        TextView address = v.findViewById(R.id.edtTxtAddress);
        // The details load after the screen is built, and a non-empty address shows that they have
        // arrived.
        waitFor("visit", () -> address.getText().length() > 0);
        assertEquals("江岸区幸福路3号", address.getText().toString());
        assertEquals("入户走访", ((TextView) v.findViewById(R.id.tvVisitType)).getText().toString());
        assertEquals("否", ((TextView) v.findViewById(R.id.isDruger)).getText().toString());
        assertEquals("王母", ((TextView) v.findViewById(R.id.edtTxtInterviewer)).getText().toString());
        assertNotNull(viewWithText(v.findViewById(R.id.llQuestionnaireResult), "近期是否按时报到"));

        // For this URL the player reports a duration of 2000 ms and takes 3000 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GlobalSet.APP_IMAGE_URL + wav), new ShadowMediaPlayer.MediaInfo(2000, 3000));
        strictPlayers();
        View play = v.findViewById(R.id.iconBtnPlay);
        // The time is read from Robolectric's clock, so the click must not move it by a second or
        // more; preparing has to happen asynchronously.
        long t = SystemClock.uptimeMillis();
        play.performClick();
        assertTrue(SystemClock.uptimeMillis() - t < 1000); // the 3 s download doesn't hold the screen
        assertEquals(R.drawable.icon_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        play.performClick(); // paused while it prepares: it stays quiet until the next tap
        // Advancing 3 s completes the preparation, and the earlier pause tap must keep the player
        // from starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(player[0].isPlaying());
        // The next tap starts the player, which is now prepared.
        play.performClick();
        assertTrue(player[0].isPlaying());
    }

    @Test
    public void nonCommunityMemberVisitIsRecordedAndViewed() throws Exception {
        MemberIndexActivity idx = open(login("zhangsan", "abc12345"), "人员总览", MemberIndexActivity.class);
        click(idx, R.id.btn_no_druger);
        MemberListNoCommunityActivity non = next(idx, MemberListNoCommunityActivity.class);
        MemberTest.row(MemberTest.rows(non, R.id.lvCommonWorklist, 1), 0).performClick(); // 吴刚, 社会面管控
        DrugerInfoActivity file = next(non, DrugerInfoActivity.class);
        waitFor("member file", () -> "社会面管控".equals(MemberTest.text(file, R.id.status)));
        click(file, R.id.interview);
        NoComInteractionConfirmListActivity list = next(file, NoComInteractionConfirmListActivity.class);
        ListView lv = list.findViewById(R.id.lvCommonWorklist);
        // Opens the recording screen from the first row's operation button.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvOperation).performClick();
        InteractionConfirmActivity a = next(list, InteractionConfirmActivity.class);
        // The saved URL is restored only after the failed submit; port 1 on the local host is
        // where the questions request is sent and fails.
        String url = GlobalSet.APP_SERVER_URL;
        GlobalSet.APP_SERVER_URL = "http://127.0.0.1:1/index.php/"; // the questions can't be fetched
        click(a, R.id.btnQuestionnaire);
        QuestionnaireActivity2 q = next(a, QuestionnaireActivity2.class);
        // The loading dialog closing marks the end of the failed request.
        waitFor("request failed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // With no questions loaded, submitting must not finish the questionnaire.
        click(q, R.id.btnSubmit);
        assertFalse(q.isFinishing());
        GlobalSet.APP_SERVER_URL = url;
        click(a, R.id.rlVisitTheme);
        // Theme choice 0 gives the topic 个人访谈 that the view screen shows below.
        pick(0);
        type(a, R.id.edtTxtAddress, "东湖路8号");
        answerQuestionnaire(a);
        takePhoto(a);
        // For this member the save goes through with no type, no recording and no end time.
        click(a, R.id.btnSave);
        waitForToast("提交成功");

        JSONObject saved = server.table("visits").get(server.table("visits").size() - 1);
        saved.put("wav_url", "visits/gone.mp3"); // a recording the server no longer has
        // Expanding row 0 of the same list shows the visit just saved.
        ViewGroup log = visitLog(lv, 0, 1);
        log.getChildAt(0).performClick();
        NoComInteractionConfirmViewActivity v = next(list, NoComInteractionConfirmViewActivity.class);
        TextView theme = v.findViewById(R.id.edtTxtTheme);
        waitFor("visit", () -> theme.getText().length() > 0);
        assertEquals("个人访谈", theme.getText().toString());
        assertEquals("东湖路8号", ((TextView) v.findViewById(R.id.edtTxtAddress)).getText().toString());
        // The photo slot is visible because a photo was sent with the visit.
        assertEquals(View.VISIBLE, v.findViewById(R.id.rlPhoto1).getVisibility());
        assertNotNull(viewWithText(v.findViewById(R.id.llQuestionnaireResult), "近期是否按时报到"));
        assertNotNull(viewWithText(v.findViewById(R.id.llQuestionnaireResult), "家人，同事"));
        strictPlayers();
        // Loading the missing file throws, so after the tap the icon must stay on play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(GlobalSet.APP_IMAGE_URL + "visits/gone.mp3"), new IOException("404"));
        View play = v.findViewById(R.id.iconBtnPlay);
        play.performClick();
        assertNotEquals(R.drawable.icon_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        ShadowMediaPlayer.resetStaticState(); // the recording can be had again
        strictPlayers();
        // Now the file can be loaded, and it takes 3 s to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GlobalSet.APP_IMAGE_URL + "visits/gone.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 3000));
        play.performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(v); // closed while it prepares
        // After the delay, the last player created must be in the END state: the destroyed screen
        // released it and never started it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState()); // released, never started
    }
}
