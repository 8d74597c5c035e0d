package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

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

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Instant (ad hoc) sign-in, urine exam and visit tasks (issue 7). */
public class InstantTest extends AppTest {

    private Activity list;

    /** Opens the instant list from the home screen and waits for its rows. */
    private ListView tasks(MainActivity home, String entry, Class<? extends Activity> cls, int rows) {
        list = open(home, entry, cls);
        return SignTest.list(list, R.id.lvCommonWorklist, rows);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(ListView lv, int pos, int id) {
        return ((TextView) SignTest.row(lv, pos).findViewById(id)).getText().toString();
    }

    private <T extends Activity> T tap(ListView lv, int pos, Class<T> cls) {
        SignTest.row(lv, pos).performClick();
        return next(list, cls);
    }

    private void check(Activity confirm, int button) {
        click(confirm, button);
        waitFor("checked", confirm::isFinishing);
        assertEquals("审核成功", toast());
    }

    @Test
    public void instantSignIn() throws Exception {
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
        click(sign, R.id.llVideo);
        SignTest.recordVideo(sign);
        click(sign, R.id.llPhoto1);
        SignTest.takePhoto(sign);
        click(sign, R.id.btnSend);
        waitFor("signed", sign::isFinishing);
        assertEquals(1, server.find("works", "id", 701).getIntValue("state"));

        lv = tasks(home, "临时签到", InstantSignListActivity.class, 2);
        assertEquals("待确认", text(lv, 0, R.id.status));
        InstantSignConfirmActivity c = tap(lv, 0, InstantSignConfirmActivity.class);
        waitFor("task", () -> "陈小明".equals(text(c, R.id.tvUserName)));
        assertEquals("武汉市江岸区幸福路1号", text(c, R.id.addr));
        check(c, R.id.btnNoPass);
        assertEquals(3, server.find("works", "id", 701).getIntValue("state"));

        lv = tasks(home, "临时签到", InstantSignListActivity.class, 2);
        assertEquals("未完成", text(lv, 0, R.id.status));
        InstantSignConfirmActivity c2 = tap(lv, 1, InstantSignConfirmActivity.class);
        waitFor("task", () -> "刘芳".equals(text(c2, R.id.tvUserName)));
        check(c2, R.id.btnPass);
        assertEquals(2, server.find("works", "id", 702).getIntValue("state"));
        tasks(home, "临时签到", InstantSignListActivity.class, 1);
    }

    @Test
    public void instantExam() throws Exception {
        MainActivity home = login("zhangsan", "abc12345");
        ListView lv = tasks(home, "临时尿检", InstantExamListActivity.class, 2);
        assertEquals("待登记", text(lv, 0, R.id.status));
        assertEquals("待审核", text(lv, 1, R.id.status));

        ExamWorkActivity exam = tap(lv, 0, ExamWorkActivity.class);
        click(exam, R.id.rdoBtnYang);
        click(exam, R.id.ivPhoto1);
        SignTest.takePhoto(exam);
        type(exam, R.id.edtTxtDepartment, "幸福社区卫生站");
        click(exam, R.id.btnSend);
        waitFor("sent", exam::isFinishing);
        JSONObject w = server.find("works", "id", 711);
        assertEquals(1, w.getIntValue("state"));

        lv = tasks(home, "临时尿检", InstantExamListActivity.class, 2);
        assertEquals("待审核", text(lv, 0, R.id.status));
        InstantExamConfirmActivity c = tap(lv, 1, InstantExamConfirmActivity.class);
        waitFor("task", () -> "李医生".equals(text(c, R.id.tvDepartmentUserName)));
        assertTrue(((RadioButton) c.findViewById(R.id.rdoBtnYin)).isChecked());
        click(c, R.id.btnLoc);
        assertEquals("江岸区幸福路6号", next(c, MapActivity.class).getIntent().getStringExtra("sign_address"));
        check(c, R.id.btnNoPass);
        assertEquals(3, server.find("works", "id", 712).getIntValue("state"));

        InstantExamConfirmActivity c2 = tap(tasks(home, "临时尿检", InstantExamListActivity.class, 2), 0, InstantExamConfirmActivity.class);
        waitFor("task", () -> "幸福社区卫生站".equals(text(c2, R.id.tvDepartmentName)));
        check(c2, R.id.btnPass);
        assertEquals(2, w.getIntValue("state"));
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
        click(a, R.id.rlVisitTheme);
        ListView themes = ShadowDialog.getLatestDialog().findViewById(R.id.lvVisitType);
        themes.getAdapter().getView(0, null, themes).performClick();
        type(a, R.id.edtTxtAddress, "江岸区幸福路4号");
        click(a, R.id.llPhoto1);
        SignTest.takePhoto(a);
        click(a, R.id.rdoBtnFinish);
        click(a, R.id.btnSave);
        waitForToast("提交成功");
        VisitTest.backTo(list);
        VisitTest.inStep(lv); // the rows cleared on return leave the list view before page one comes back

        List<JSONObject> visits = server.table("visits");
        assertEquals(721, visits.get(visits.size() - 1).getIntValue("community_work_id"));
        assertEquals(2, server.find("works", "id", 721).getIntValue("state"));
        assertEquals("周杰", text(tasks(home, "临时访谈", InstantInteractionListActivity.class, 1), 0, R.id.name));
    }
}
