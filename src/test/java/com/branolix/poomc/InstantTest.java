/*
 * Drives the ad hoc sign-in, urine exam and visit flows through their list, work and confirm
 * screens against the in-test server, and checks each work record's state after every step. The
 * field list holds the list screen that tasks opened last, and tap resolves the next screen from
 * it, so tasks must run before tap. Each round reopens the list from the home screen and counts
 * its rows again, because the statuses shown change after a task is sent, passed or rejected, and
 * passed tasks leave the list.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.branolix.poomc.ui.activity.ExamWorkActivity;
import com.branolix.poomc.ui.activity.InstantExamConfirmActivity;
import com.branolix.poomc.ui.activity.InstantExamListActivity;
import com.branolix.poomc.ui.activity.InstantInteractionListActivity;
import com.branolix.poomc.ui.activity.InstantSignConfirmActivity;
import com.branolix.poomc.ui.activity.InstantSignListActivity;
import com.branolix.poomc.ui.activity.InteractionConfirmActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.MapActivity;
import com.branolix.poomc.ui.activity.SignWorkActivity;
import com.branolix.poomc.widget.RefreshLayout;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Instant (ad hoc) sign-in, urine exam and visit tasks. */
public class InstantTest extends AppTest {

    /**
     * Written by every call to tasks and read by tap and backTo. It always points at the list
     * screen opened most recently, which is the screen the work or confirm activities are expected
     * to start from.
     */
    private Activity list;

    /** Opens the instant list from the home screen and waits for its rows. */
    private ListView tasks(MainActivity home, String entry, Class<? extends Activity> cls, int rows) {
        list = open(home, entry, cls);
        // SignTest.list is given the expected row count, so the caller's number also asserts how
        // many tasks the server returns for this account.
        return SignTest.list(list, R.id.lvCommonWorklist, rows);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(ListView lv, int pos, int id) {
        // Builds the row through SignTest.row and then reads the child with the given id. A wrong
        // id, or a view that is not a TextView, makes this throw instead of returning text.
        return ((TextView) SignTest.row(lv, pos).findViewById(id)).getText().toString();
    }

    private <T extends Activity> T tap(ListView lv, int pos, Class<T> cls) {
        // Clicks a row and resolves the started screen from the stored list. It therefore only
        // works after tasks has run in the same test.
        SignTest.row(lv, pos).performClick();
        return next(list, cls);
    }

    private void check(Activity confirm, int button) {
        // Shared tail of every confirm: press pass or no-pass, wait until the screen finishes,
        // then require the success toast. The resulting state is read from the server afterwards,
        // not from the screen.
        click(confirm, button);
        waitFor("checked", confirm::isFinishing);
        assertEquals("审核成功", toast());
    }

    @Test
    public void instantSignIn() throws Exception {
        // Location and GPS are set before login so the sign-in screen has a position and an
        // address to send. The confirm screen later shows the same address string.
        LocationClient.setPosition(30.61, 114.32, "武汉市江岸区幸福路1号");
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity home = login("zhangsan", "abc12345");
        ListView lv = tasks(home, "临时签到", InstantSignListActivity.class, 2); // not the passed one, not another community's
        assertEquals("陈小明", text(lv, 0, R.id.name));
        assertEquals("截止时间: 2024-06-10", text(lv, 0, R.id.time));
        assertEquals("未完成", text(lv, 0, R.id.status));
        assertEquals("待确认", text(lv, 1, R.id.status));

        SignWorkActivity sign = tap(lv, 0, SignWorkActivity.class);
        // Sending needs the video and one photo. The flow records first, then takes the photo,
        // then sends, and waits for the screen to finish before it reads the state.
        click(sign, R.id.llVideo);
        SignTest.recordVideo(sign);
        click(sign, R.id.llPhoto1);
        SignTest.takePhoto(sign);
        click(sign, R.id.btnSend);
        waitFor("signed", sign::isFinishing);
        // Sending moves work 701 to state 1. On the next reload its row shows the pending-confirm
        // status.
        assertEquals(1, server.find("works", "id", 701).getIntValue("state"));

        lv = tasks(home, "临时签到", InstantSignListActivity.class, 2);
        assertEquals("待确认", text(lv, 0, R.id.status));
        InstantSignConfirmActivity chen = tap(lv, 0, InstantSignConfirmActivity.class);
        waitFor("task", () -> "陈小明".equals(text(chen, R.id.tvUserName)));
        assertEquals("武汉市江岸区幸福路1号", text(chen, R.id.addr));
        check(chen, R.id.btnNoPass);
        // Rejecting sets state 3, and the reload shows the first row as unfinished again, so a
        // rejected sign-in goes back to the member to redo.
        assertEquals(3, server.find("works", "id", 701).getIntValue("state"));

        lv = tasks(home, "临时签到", InstantSignListActivity.class, 2);
        assertEquals("未完成", text(lv, 0, R.id.status));
        InstantSignConfirmActivity liu = tap(lv, 1, InstantSignConfirmActivity.class);
        waitFor("task", () -> "刘芳".equals(text(liu, R.id.tvUserName)));
        // The second row was already pending from the seed data. Passing it sets work 702 to state
        // 2, and the list then drops to one row.
        check(liu, R.id.btnPass);
        assertEquals(2, server.find("works", "id", 702).getIntValue("state"));
        tasks(home, "临时签到", InstantSignListActivity.class, 1);
    }

    @Test
    public void instantExam() throws Exception {
        MainActivity home = login("zhangsan", "abc12345");
        ListView lv = tasks(home, "临时尿检", InstantExamListActivity.class, 2);
        // The first row awaits registration and the second awaits review. The status text is what
        // separates them.
        assertEquals("待登记", text(lv, 0, R.id.status));
        assertEquals("待审核", text(lv, 1, R.id.status));

        ExamWorkActivity exam = tap(lv, 0, ExamWorkActivity.class);
        // The work screen takes a result radio, one photo and a department name before sending.
        // The department typed here is what the later confirm screen is matched on.
        click(exam, R.id.rdoBtnYang);
        click(exam, R.id.ivPhoto1);
        SignTest.takePhoto(exam);
        type(exam, R.id.edtTxtDepartment, "幸福社区卫生站");
        click(exam, R.id.btnSend);
        waitFor("sent", exam::isFinishing);
        // w is the record of the exam sent here. The asserts at the end of the test read it again
        // after the pass, without a new find.
        JSONObject w = server.find("works", "id", 711);
        assertEquals(1, w.getIntValue("state"));

        lv = tasks(home, "临时尿检", InstantExamListActivity.class, 2);
        assertEquals("待审核", text(lv, 0, R.id.status));
        InstantExamConfirmActivity zhou = tap(lv, 1, InstantExamConfirmActivity.class);
        waitFor("task", () -> "李医生".equals(text(zhou, R.id.tvDepartmentUserName)));
        // The seeded exam under review opens with the other radio checked. Its location button
        // starts the map screen with the sign address as an extra.
        assertTrue(((RadioButton) zhou.findViewById(R.id.rdoBtnYin)).isChecked());
        click(zhou, R.id.btnLoc);
        assertEquals("江岸区幸福路6号", next(zhou, MapActivity.class).getIntent().getStringExtra("sign_address"));
        check(zhou, R.id.btnNoPass);
        assertEquals(3, server.find("works", "id", 712).getIntValue("state"));

        // After the rejection the list still shows two rows, and row 0 is now the exam sent above,
        // recognised by the typed department.
        InstantExamConfirmActivity sun = tap(tasks(home, "临时尿检", InstantExamListActivity.class, 2), 0, InstantExamConfirmActivity.class);
        waitFor("task", () -> "幸福社区卫生站".equals(text(sun, R.id.tvDepartmentName)));
        check(sun, R.id.btnPass);
        assertEquals(2, w.getIntValue("state"));
        // Passing writes both state 2 and examination 1 to work 711. The list then falls to one
        // row.
        assertEquals(1, w.getIntValue("examination"));
        tasks(home, "临时尿检", InstantExamListActivity.class, 1);
    }

    @Test
    public void instantVisit() throws Exception {
        MainActivity home = login("zhangsan", "abc12345");
        ListView lv = tasks(home, "临时访谈", InstantInteractionListActivity.class, 2);
        assertEquals("赵丽", text(lv, 0, R.id.name));
        InteractionConfirmActivity a = tap(lv, 0, InteractionConfirmActivity.class);
        assertEquals("赵丽", text(a, R.id.tvUserName));
        // Saving a visit needs a theme picked from the dialog's list, an address, a photo and the
        // finish radio.
        click(a, R.id.rlVisitTheme);
        ListView themes = ShadowDialog.getLatestDialog().findViewById(R.id.lvVisitType);
        // The theme list lives in the latest dialog. Its first row is clicked through a view
        // freshly built by the adapter, with no recycled view.
        themes.getAdapter().getView(0, null, themes).performClick();
        type(a, R.id.edtTxtAddress, "江岸区幸福路4号");
        click(a, R.id.llPhoto1);
        SignTest.takePhoto(a);
        click(a, R.id.rdoBtnFinish);
        click(a, R.id.btnSave);
        waitForToast("提交成功");
        // Going back returns to the list stored by tasks; inStep then covers the list view while
        // it reloads.
        backTo(list);
        inStep(lv); // the rows cleared on return leave the list view before page one comes back

        List<JSONObject> visits = server.table("visits");
        // The last visit row is the one just saved and points at work 721, which moves to state 2.
        // The reloaded list then holds only the other member.
        assertEquals(721, visits.get(visits.size() - 1).getIntValue("community_work_id"));
        assertEquals(2, server.find("works", "id", 721).getIntValue("state"));
        assertEquals("周杰", text(tasks(home, "临时访谈", InstantInteractionListActivity.class, 1), 0, R.id.name));
    }

    /**
     * Confirm screens are reused through onNewIntent. After a new intent carries another id, the
     * screen shows and confirms that task, and the task it showed first keeps its state.
     */
    @Test
    public void instantListsReloadAndConfirmationsFollowTheirTask() throws Exception {
        server.find("works", "id", 701).fluentPut("state", 1).fluentPut("reality_time", "2024-06-09 09:00:00"); // both sign-ins to confirm
        server.find("works", "id", 711).fluentPut("state", 1).fluentPut("reality_time", "2024-06-11 10:00:00"); // both exams too
        MainActivity home = login("zhangsan", "abc12345");
        tasks(home, "临时签到", InstantSignListActivity.class, 2);
        // The list is left and re-entered with two rows before the click. SignTest.early then
        // receives the confirm class and five view ids from the confirm screen, and the screen it
        // returns first shows the first row's task.
        SignTest.row(SignTest.backTo(list, R.id.lvCommonWorklist, 2), 0).performClick();
        InstantSignConfirmActivity s = SignTest.early(list, InstantSignConfirmActivity.class,
                R.id.btnUserInfo, R.id.btnLoc, R.id.ivPlay, R.id.ivExamPhoto1, R.id.ivSignatureImage);
        waitFor("task", () -> "陈小明".equals(text(s, R.id.tvUserName)));
        // A new intent with id 702 must replace the shown task. The name wait and the asserts
        // below prove that 702 is passed while 701 stays at 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(s, new Intent(s, InstantSignConfirmActivity.class).putExtra("id", 702));
        waitFor("new task", () -> "刘芳".equals(text(s, R.id.tvUserName)));
        check(s, R.id.btnPass);
        assertEquals(2, server.find("works", "id", 702).getIntValue("state"));
        assertEquals(1, server.find("works", "id", 701).getIntValue("state"));

        tasks(home, "临时尿检", InstantExamListActivity.class, 2);
        ListView lv = SignTest.backTo(list, R.id.lvCommonWorklist, 2);
        RefreshLayout more = list.findViewById(R.id.refreshContainer);
        // onScroll gets first visible 5 and 10 visible out of 15, so 5 + 10 reaches the total. The
        // footer disappearing marks the end of the page load.
        more.onScroll(lv, 5, 10, 15);
        waitFor("page 2", () -> lv.getFooterViewsCount() == 0);
        // A pull refresh after paging must bring the list back to two rows, and row 1 is then the
        // second seeded exam.
        WorkTest.pull(list);
        waitFor("refreshed", () -> !more.isRefreshing());
        SignTest.row(SignTest.list(list, R.id.lvCommonWorklist, 2), 1).performClick();
        InstantExamConfirmActivity e = SignTest.early(list, InstantExamConfirmActivity.class,
                R.id.btnUserInfo, R.id.btnLoc, R.id.ivPlay, R.id.ivExamPhoto1, R.id.ivExamPhoto2);
        waitFor("task", () -> "李医生".equals(text(e, R.id.tvDepartmentUserName)));
        // Same reuse check for exams: a new intent with 711 swaps the shown task, and the pass
        // leaves 712 at state 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(e, new Intent(e, InstantExamConfirmActivity.class).putExtra("id", 711));
        waitFor("new task", () -> "孙伟".equals(text(e, R.id.tvUserName)));
        check(e, R.id.btnPass);
        assertEquals(2, server.find("works", "id", 711).getIntValue("state"));
        assertEquals(1, server.find("works", "id", 712).getIntValue("state"));
    }
}
