/*
 * Walks the urine exam flow through its screens against the stub server. It fills in and sends an
 * exam task, confirms or returns submitted exams, opens a member's page, and sends and checks a
 * risk assessment. Each test logs in, opens an entry from the home screen, and compares the
 * server's works, members and assess rows with what was entered. List counts follow the server's
 * starting data after reset.
 */
package com.branolix.poomc;

import static com.branolix.poomc.SignTest.list;
import static com.branolix.poomc.SignTest.row;
import static com.branolix.poomc.SignTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.ui.activity.DrugerInfoActivity;
import com.branolix.poomc.ui.activity.DrugerListActivity;
import com.branolix.poomc.ui.activity.ExamConfirmActivity;
import com.branolix.poomc.ui.activity.ExamConfirmListActivity;
import com.branolix.poomc.ui.activity.ExamWorkActivity;
import com.branolix.poomc.ui.activity.ExamWorkListActivity;
import com.branolix.poomc.ui.activity.ImagePreviewActivity;
import com.branolix.poomc.ui.activity.InteractionConfirmListActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.MemberIndexActivity;
import com.branolix.poomc.ui.activity.RiskActivity;
import com.branolix.poomc.ui.activity.RiskConfirmActivity;
import com.branolix.poomc.ui.activity.SearchExamConfirmListActivity;
import com.branolix.poomc.ui.activity.SearchExamListActivity;
import com.branolix.poomc.ui.activity.UserInfoActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** Urine exams, their confirmation, risk assessment and the member page. */
public class ExamTest extends AppTest {

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The exam confirmation of the only submitted exam (刘芳), then her member page. */
    UserInfoActivity memberPage(MainActivity home) {
        // At the start the confirmation list holds one row, the submitted exam. The member button
        // on its detail screen opens the member page.
        ExamConfirmListActivity list = open(home, "尿检确认", ExamConfirmListActivity.class);
        row(list(list, R.id.lvCommonWorklist, 1), 0).performClick();
        ExamConfirmActivity confirm = next(list, ExamConfirmActivity.class);
        waitFor("exam", () -> "刘芳".equals(text(confirm, R.id.tvUserName)));
        click(confirm, R.id.btnUserInfo);
        UserInfoActivity info;
        // The member page is built and its leave button tapped inside the block, before its record
        // has loaded, and that tap must start no screen.
        synchronized (server) { // the record comes only after a tap on 风险评估, which does nothing yet
            info = next(confirm, UserInfoActivity.class);
            click(info, R.id.leave);
        }
        assertNull(shadowOf(info).getNextStartedActivity());
        // The name appears once the record has loaded after the block ends.
        waitFor("member", () -> "刘芳".equals(text(info, R.id.tvUserName)));
        return info;
    }

    @Test
    public void examWork() throws Exception {
        MainActivity home = login("zhangsan", "abc12345");
        ExamWorkListActivity todo = open(home, "尿检任务", ExamWorkListActivity.class);
        list(todo, R.id.lvCommonWorklist, 2);
        SearchExamListActivity search = search(todo, SearchExamListActivity.class, "王强");
        row(list(search, R.id.lvSearchlist, 1), 0).performClick();
        ExamWorkActivity exam = next(search, ExamWorkActivity.class);

        // The checks run in order: with no result the first toast appears, and with a result but
        // no photo the second one does.
        click(exam, R.id.btnSend);
        assertEquals("尿检结果必须填写", toast());
        click(exam, R.id.rdoBtnYin);
        click(exam, R.id.btnSend);
        assertEquals("请拍摄尿检照片", toast());
        // SignTest's helpers answer the camera and video capture requests.
        click(exam, R.id.ivPhoto1);
        SignTest.takePhoto(exam);
        click(exam, R.id.ivVideo);
        SignTest.recordVideo(exam);
        type(exam, R.id.edtTxtDepartment, "幸福社区卫生站");
        click(exam, R.id.btnSend);
        waitFor("sent", exam::isFinishing);
        // Work 3 is the task just sent: state 1, examination 0 after the negative choice, and an
        // empty second photo URL since only the first photo was taken.
        JSONObject w = server.find("works", "id", 3);
        assertEquals(1, w.getIntValue("state"));
        assertEquals(0, w.getIntValue("examination"));
        assertEquals("幸福社区卫生站", w.getString("department_name"));
        assertTrue(w.getString("photo1_url").endsWith(".jpg") && w.getString("video_url").endsWith(".mp4"));
        assertEquals("", w.getString("photo2_url"));
        // The sent task leaves the to-do list, which had 2 rows and now has 1.
        list(open(home, "尿检任务", ExamWorkListActivity.class), R.id.lvCommonWorklist, 1);

        ExamConfirmListActivity confirmList = open(home, "尿检确认", ExamConfirmListActivity.class);
        // The sent exam is the second of the two rows in the confirmation list.
        row(list(confirmList, R.id.lvCommonWorklist, 2), 1).performClick();
        ExamConfirmActivity confirm = next(confirmList, ExamConfirmActivity.class);
        waitFor("exam", () -> "幸福社区卫生站".equals(text(confirm, R.id.tvDepartmentName)));
        click(confirm, R.id.ivExamPhoto1);
        // The preview receives the full upload URL built from the stored relative path.
        assertEquals(GlobalSet.APP_IMAGE_URL + w.getString("photo1_url"), next(confirm, ImagePreviewActivity.class).getIntent().getStringExtra("bmpPath"));
        click(confirm, R.id.btnPass);
        waitFor("passed", confirm::isFinishing);
        // Passing moves the work from state 1 to 2.
        assertEquals(2, w.getIntValue("state"));
    }

    @Test
    public void examConfirmationSendsBack() {
        MainActivity home = login("zhangsan", "abc12345");
        ExamConfirmListActivity list = open(home, "尿检确认", ExamConfirmListActivity.class);
        list(list, R.id.lvCommonWorklist, 1);
        SearchExamConfirmListActivity search = search(list, SearchExamConfirmListActivity.class, "刘芳");
        row(list(search, R.id.lvSearchlist, 1), 0).performClick();
        ExamConfirmActivity confirm = SignTest.early(search, ExamConfirmActivity.class, R.id.btnUserInfo, R.id.btnLoc, R.id.ivPlay,
                R.id.ivExamPhoto1, R.id.ivExamPhoto2, R.id.rdoBtnYang, R.id.btnPass);
        waitFor("exam", () -> "刘芳".equals(text(confirm, R.id.tvUserName)));
        click(confirm, R.id.rdoBtnYang);
        // Choosing the positive result and not passing sends the work back: state 3 and
        // examination 1.
        click(confirm, R.id.btnNoPass);
        waitFor("checked", confirm::isFinishing);
        assertEquals("审核成功", toast());
        JSONObject w = server.find("works", "id", 2);
        assertEquals(3, w.getIntValue("state"));
        assertEquals(1, w.getIntValue("examination"));
        ExamConfirmListActivity after = open(home, "尿检确认", ExamConfirmListActivity.class);
        // The emptied confirmation list shows no_result instead of rows.
        waitFor("empty list", () -> after.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        // The returned work joins the to-do list, which now holds 3 rows against 2 at the start.
        list(open(home, "尿检任务", ExamWorkListActivity.class), R.id.lvCommonWorklist, 3);
    }

    @Test
    public void memberPageOpensExamAndVisits() {
        UserInfoActivity info = memberPage(login("zhangsan", "abc12345"));
        // The drug type text ends with a space, and the check includes it.
        assertEquals("女", text(info, R.id.tvSex));
        assertEquals("社区康复", text(info, R.id.status));
        assertEquals("海洛因 ", text(info, R.id.tvDrugType));
        click(info, R.id.drug_test);
        // The exam button opens the confirmation of work 2, the same work the confirmation list
        // shows.
        assertEquals(2, next(info, ExamConfirmActivity.class).getIntent().getIntExtra("id", 0));
        click(info, R.id.interview);
        next(info, InteractionConfirmListActivity.class);
    }

    @Test
    public void riskAssessment() throws Exception {
        MainActivity home = login("zhangsan", "abc12345");
        UserInfoActivity info = memberPage(home);
        // The leave button, which started nothing while the record was loading, now opens the risk
        // assessment.
        click(info, R.id.leave);
        RiskActivity risk = next(info, RiskActivity.class);
        // Sending with no level chosen is refused with a toast.
        click(risk, R.id.btnSend);
        assertEquals("请选择评估结果", toast());
        click(risk, R.id.rdoHigh);
        type(risk, R.id.reason, "近期复吸");
        type(risk, R.id.police_opinion, "重点管控");
        click(risk, R.id.iv_file);
        // The file button starts a picker, and the test answers it with a 20 x 20 PNG written to
        // the cache folder.
        Intent pick = shadowOf(risk).getNextStartedActivity();
        File f = new File(risk.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(risk).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        click(risk, R.id.btnSend);
        waitFor("sent", risk::isFinishing);
        // The sent assessment is linked from the danger_id of the member with drug_user_id 2, and
        // choosing high stores drug_user_level 1.
        JSONObject member = server.find("members", "drug_user_id", 2);
        JSONObject assessment = server.find("assess", "id", member.get("danger_id"));
        assertEquals(1, assessment.getIntValue("drug_user_level"));

        MemberIndexActivity idx = open(home, "人员总览", MemberIndexActivity.class);
        click(idx, R.id.layout_kangfu); // 社区康复: 刘芳
        DrugerListActivity kangfu = next(idx, DrugerListActivity.class);
        row(list(kangfu, R.id.lvCommonWorklist, 1), 0).performClick();
        DrugerInfoActivity page = next(kangfu, DrugerInfoActivity.class);
        // Waits for the member file to load before tapping leave, which then opens the check of
        // the pending assessment.
        waitFor("member file", () -> "社区康复".equals(text(page, R.id.status)));
        click(page, R.id.leave);
        RiskConfirmActivity check = next(page, RiskConfirmActivity.class);
        // The check screen shows the chosen level, and the reason and opinion as typed.
        waitFor("assessment", () -> "高".equals(text(check, R.id.tv_list_result)));
        assertEquals("近期复吸", text(check, R.id.tv_list_reason));
        assertEquals("重点管控", text(check, R.id.tv_police_opinion));
        click(check, R.id.iv_file);
        String file = assessment.getJSONArray("up_files").getJSONObject(0).getString("doc_upname");
        // The attached file opens in the preview under its upload name on the server.
        assertEquals(GlobalSet.APP_IMAGE_URL + file, next(check, ImagePreviewActivity.class).getIntent().getStringExtra("bmpPath"));
        click(check, R.id.btnNoPass);
        waitFor("checked", check::isFinishing);
        // Not passing sets the assessment to state 2, clears the member's danger_id, and leaves
        // the member at drug_user_level 2 instead of the assessed 1.
        assertEquals(2, assessment.getIntValue("state"));
        assertEquals(0, member.getIntValue("danger_id"));
        assertEquals(2, member.getIntValue("drug_user_level"));
    }

    @Test
    public void searchesStartAgainAtPageOne() throws Exception {
        // SignTest.twoPages enlarges the data of each list, so every list shows 15 rows after its
        // first load.
        SignTest.twoPages(server, 1); // 陈小明's urine exam to do
        SignTest.twoPages(server, 2); // 刘芳's to confirm
        MainActivity home = login("zhangsan", "abc12345");
        ExamConfirmListActivity confirm = open(home, "尿检确认", ExamConfirmListActivity.class);
        list(confirm, R.id.lvCommonWorklist, 15);
        SignTest.backTo(confirm, R.id.lvCommonWorklist, 15);
        // After the list has been left and shown again, a search from it must start its results
        // over.
        SignTest.searchAgain(search(confirm, SearchExamConfirmListActivity.class, "刘芳"));
        ExamWorkListActivity todo = open(home, "尿检任务", ExamWorkListActivity.class);
        list(todo, R.id.lvCommonWorklist, 15);
        SignTest.backTo(todo, R.id.lvCommonWorklist, 15);
        SignTest.searchAgain(search(todo, SearchExamListActivity.class, "陈小明"));
    }
}
