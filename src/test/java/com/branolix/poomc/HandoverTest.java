/*
 * Drives the handover list, adding a handover for a worker looked up by account, and passing or
 * rejecting one from its detail screen. list logs in once per test instance, opens the list screen
 * again and checks its rows against the names given, all pending, so every call also asserts the
 * server's current list. detail opens row i, and answer fills the first EditText found in an input
 * dialog before tapping its confirm button. Alerts are read and closed with HairTest's alert and
 * confirm.
 */
package com.branolix.poomc;

import static com.branolix.poomc.HairTest.alert;
import static com.branolix.poomc.HairTest.confirm;
import static com.branolix.poomc.HairTest.started;
import static com.branolix.poomc.HairTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.handover.AddHandoverActivity;
import com.branolix.poomc.ui.activity.handover.HandoverInfoActivity;
import com.branolix.poomc.ui.activity.handover.HandoverListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The handover list, adding one for a worker found by account, its detail, passing and rejecting. */
public class HandoverTest extends AppTest {

    /** The list once it shows rows names, newest first; row i is opened by a click. */
    private MainActivity home;

    private HandoverListActivity list(String... names) {
        // Login happens once; later calls reuse home, so opening the list a second time needs no
        // new login.
        if (home == null) home = login("zhangsan", "abc12345");
        HandoverListActivity l = open(home, "工作交接", HandoverListActivity.class);
        ListView lv = l.findViewById(R.id.lvCommonWorklist);
        // Waits for the exact row count, so a second call waits until a newly added handover is
        // listed.
        waitFor("rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == names.length);
        for (int i = 0; i < names.length; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals("待审核", ((TextView) row.findViewById(R.id.status)).getText().toString());
        }
        return l;
    }

    private static HandoverInfoActivity detail(HandoverListActivity l, int i) {
        ListView lv = l.findViewById(R.id.lvCommonWorklist);
        lv.getAdapter().getView(i, null, lv).performClick();
        return next(l, HandoverInfoActivity.class);
    }

    /**
     * Depth-first search returning the first EditText under v; null when there is none, which
     * would make answer throw.
     */
    private static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Types text into the QMUI input dialog d and taps 确定. */
    private static void answer(Dialog d, String text) {
        edit(d.getWindow().getDecorView()).setText(text);
        viewWithText(d.getWindow().getDecorView(), "确定").performClick();
    }

    @Test
    public void addAndPass() {
        HandoverListActivity l = list("李四");
        backTo(l);
        inStep(l.findViewById(R.id.lvCommonWorklist));
        View add = viewWithText(l.getWindow().getDecorView(), "添加");
        add.performClick();
        // An unknown account yields a not-found alert.
        answer(ShadowDialog.getLatestDialog(), "nobody");
        assertEquals("未找到该人员", alert());
        confirm();
        // The same add button is tapped again; the lookup by a known account then opens the add
        // screen.
        add.performClick();
        answer(ShadowDialog.getLatestDialog(), "zhaoliu");
        AddHandoverActivity a = started(l, AddHandoverActivity.class);
        click(a, R.id.btnSend);
        // Sending with the required fields empty is refused.
        assertEquals("请填写完必填项", alert());
        confirm();
        type(a, R.id.etPhone, "13900000088");
        type(a, R.id.etName, "钱八");
        click(a, R.id.tvSex);
        ((View) viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "男").getParent()).performClick();
        assertEquals("男", text(a, R.id.tvSex));
        click(a, R.id.btnSend);
        assertEquals("新增成功", alert());
        confirm();
        assertTrue(a.isFinishing());
        JSONObject h = server.find("handovers", "username", "13900000088");
        assertEquals(11, h.getIntValue("member_id"));
        // The 男 choice is stored as sex 1.
        assertEquals(1, h.getIntValue("sex"));

        // After the add, two rows are expected with the new handover first.
        HandoverInfoActivity info = detail(list("赵六", "李四"), 0);
        waitFor("detail", () -> text(info, R.id.username1).equals("zhaoliu"));
        assertEquals("钱八", text(info, R.id.name2));
        assertEquals("男", text(info, R.id.sex2));
        assertEquals("幸福社区", text(info, R.id.station1));
        click(info, R.id.pass);
        assertEquals("操作成功", alert());
        confirm();
        waitFor("passed", () -> info.findViewById(R.id.shenheView).getVisibility() == View.GONE);
        // After passing, the detail still shows the old account and QQ, while the user row takes
        // the new name and username.
        assertEquals("zhaoliu", text(info, R.id.username1)); // old account, kept
        assertEquals("20011", text(info, R.id.qq1));
        assertEquals(2, h.getIntValue("status"));
        assertEquals("钱八", server.find("users", "id", 11).getString("name"));
        assertEquals("13900000088", server.find("users", "id", 11).getString("username"));
    }

    @Test
    public void reject() {
        HandoverInfoActivity info = detail(list("李四"), 0);
        waitFor("detail", () -> text(info, R.id.name2).equals("孙七"));
        assertEquals("lisi", text(info, R.id.username1));
        click(info, R.id.no);
        Dialog d = ShadowDialog.getLatestDialog();
        // A reason of only spaces is refused and the dialog stays open, so the same dialog is
        // answered again.
        answer(d, "  ");
        assertEquals("请填写理由", alert());
        confirm();
        assertTrue(d.isShowing());
        answer(d, "材料不全");
        assertEquals("操作成功", alert());
        JSONObject h = server.find("handovers", "id", 1);
        assertEquals(9, h.getIntValue("status"));
        assertEquals("材料不全", h.getString("opinion"));
        // Rejecting leaves user 2's name unchanged.
        assertEquals("李四", server.find("users", "id", 2).getString("name"));
    }
}
