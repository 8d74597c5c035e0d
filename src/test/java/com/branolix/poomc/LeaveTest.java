/*
 * Checks one community's leave approval list: which rows and actions show, the search screen,
 * approving or rejecting with an opinion, the attachment preview, and ending a leave, including
 * one already ended on another terminal. list logs in once per test through the home field,
 * reopens the list each time and waits for an exact row count. It passes the opened screen back
 * through a one-element array. Rows are located by the name they show, so no test depends on row
 * order.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.ui.activity.ApprovalLeaveActivity;
import com.branolix.poomc.ui.activity.ImagePreviewActivity;
import com.branolix.poomc.ui.activity.LeaveConfirmListActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.SearchLeaveConfirmListActivity;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Leave approval: the list and its search, approving and rejecting, ending a leave. */
public class LeaveTest extends AppTest {
    /**
     * Set by the first list call and reused, so later calls reopen the list without logging in
     * again.
     */
    private MainActivity home;

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row of the list showing this name, or null. */
    static View row(ListView lv, String name) {
        // The adapter is checked for null on every pass, so a list that has not loaded yet gives
        // null instead of throwing. Each row is built fresh for the name compare.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (name.equals(text(v, R.id.tvName))) return v;
        }
        return null;
    }

    /** The leave list of zhangsan's community once rows counts rows. */
    private ListView list(Activity[] screen, int rows) {
        if (home == null) home = login("zhangsan", "abc12345");
        // The array slot carries the opened screen back to the caller, who needs it for next and
        // for the finishing checks, while the method itself returns the list view.
        screen[0] = open(home, "请假审批", LeaveConfirmListActivity.class);
        ListView lv = screen[0].findViewById(R.id.lvCommonWorklist);
        waitFor(rows + " leaves", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    @Test
    public void listAndSearch() throws Exception {
        Activity[] list = new Activity[1];
        ListView lv = list(list, 3);
        assertEquals("未审批", text(row(lv, "陈小明"), R.id.tvTime1));
        assertEquals("去审批", text(row(lv, "陈小明"), R.id.tvOperation));
        assertEquals("去销假", text(row(lv, "王强"), R.id.tvOperation));
        assertNull(row(lv, "郑红")); // another community's

        viewWithText(list[0].getWindow().getDecorView(), "搜索").performClick();
        SearchLeaveConfirmListActivity search = next(list[0], SearchLeaveConfirmListActivity.class);
        click(search, R.id.btnSearch);
        assertEquals("请输入搜索人姓名", toast());
        type(search, R.id.edtTxtSearch, "刘");
        click(search, R.id.btnSearch);
        ListView found = search.findViewById(R.id.lvSearchlist);
        waitFor("found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        assertEquals("襄城派出所", text(row(found, "刘芳"), R.id.tvDestination_police_station));
        // Hands the search screen to the shared LostTest check, together with the leave list route
        // and two search names.
        LostTest.searchesPageFromOne(server, search, "app.member/getLeaveList", "陈", "刘");
    }

    @Test
    public void approveAndReject() {
        Activity[] list = new Activity[1];
        // Each case holds the name, the reason expected on the detail screen, the opinion to type,
        // and the expected leave_type. The leave_type also picks the button: pass for 2 and
        // no-pass for 3.
        String[][] cases = {{"陈小明", "探亲", "同意", "2"}, {"刘芳", "就医", "材料不全", "3"}};
        for (String[] c : cases) {
            row(list(list, 3), c[0]).findViewById(R.id.tvOperation).performClick();
            ApprovalLeaveActivity a = next(list[0], ApprovalLeaveActivity.class);
            waitFor("detail", () -> c[1].equals(text(a.getWindow().getDecorView(), R.id.tvReason)));
            click(a, R.id.btnPass);
            // Pressing pass with an empty opinion is refused with a toast, and the screen stays
            // open.
            assertEquals("请填写审核意见!", toast());
            type(a, R.id.opinion, c[2]);
            click(a, c[3].equals("2") ? R.id.btnPass : R.id.btnNoPass);
            waitFor("decided", a::isFinishing);
            // The record is picked by drug_user_id: 1 for the first name and 2 for the other.
            JSONObject l = server.find("leaves", "drug_user_id", c[0].equals("陈小明") ? 1 : 2);
            assertEquals(c[3], l.getString("leave_type"));
            assertEquals(c[2], l.getString("approver_opinion"));
        }
        ListView lv = list(list, 2); // the rejected one has left the list
        assertEquals("已审批", text(row(lv, "陈小明"), R.id.tvTime1));
    }

    @Test
    public void aLeavesPictureOpensInThePreview() throws Exception {
        Activity[] list = new Activity[1];
        row(list(list, 3), "陈小明").findViewById(R.id.tvOperation).performClick();
        ApprovalLeaveActivity a = next(list[0], ApprovalLeaveActivity.class);
        waitFor("detail", () -> "探亲".equals(text(a.getWindow().getDecorView(), R.id.tvReason)));
        click(a, R.id.file);
        String name = server.find("leaves", "id", 1).getJSONArray("up_files").getJSONObject(0).getString("doc_upname");
        // The preview receives the image base URL followed by the stored upload name. The bytes
        // the server serves for that name must equal the seed resource.
        assertEquals(GlobalSet.APP_IMAGE_URL + name, next(a, ImagePreviewActivity.class).getIntent().getStringExtra("bmpPath"));
        try (InputStream seed = LeaveTest.class.getResourceAsStream("/leave-1.png")) {
            assertArrayEquals(seed.readAllBytes(), served(name));
        }
    }

    @Test
    public void endLeave() {
        Activity[] list = new Activity[1];
        row(list(list, 3), "王强").findViewById(R.id.tvOperation).performClick();
        // The end-leave action opens a dialog instead of a screen, and an empty explanation is
        // refused with a toast.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("王强", text(d.getWindow().getDecorView(), R.id.tvName));
        d.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请填写销假说明", toast());
        ((TextView) d.findViewById(R.id.edtTxtLeaveDesc)).setText("按时返回");
        d.findViewById(R.id.btnSubmit).performClick();
        waitForToast("销假成功");
        // Success closes the dialog, sets close to 1 and stores the explanation. The list then
        // reloads with two rows.
        assertFalse(d.isShowing());
        JSONObject l = server.find("leaves", "id", 3);
        assertEquals(1, l.getIntValue("close"));
        assertEquals("按时返回", l.getString("sick_opinion"));
        ListView lv = list[0].findViewById(R.id.lvCommonWorklist);
        waitFor("reloaded", () -> lv.getAdapter().getCount() == 2);
    }

    @Test
    public void endingALeaveEndedElsewhereClosesTheList() {
        Activity[] list = new Activity[1];
        row(list(list, 3), "王强").findViewById(R.id.tvOperation).performClick();
        // Closing the leave on the server after the dialog has opened stands for another terminal
        // ending it. The submit then gets the already-done toast, and the list screen finishes.
        server.find("leaves", "id", 3).put("close", 1);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edtTxtLeaveDesc)).setText("按时返回");
        d.findViewById(R.id.btnSubmit).performClick();
        waitForToast("此业务已在其他终端完成");
        assertEquals(true, list[0].isFinishing());
    }
}
