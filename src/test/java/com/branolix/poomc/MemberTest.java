/*
 * Checks the member overview of wangfang's community: its counts, the lists they open, the
 * community, non-community and all-members lists with their searches, and which work screens a
 * member file opens. Small helpers read text, build rows and wait for exact row counts. They are
 * static and package-visible. search, searchFindsNothing and searchAgain take a search screen
 * through a hit, an empty result and a repeat. sixteenMembers and searchesPageFromTheStart add
 * members and check that a new search pages again from the start. The expected names and numbers
 * come from the stub server's seed.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.server.StubServer;
import com.branolix.poomc.ui.activity.DrugerInfoActivity;
import com.branolix.poomc.ui.activity.DrugerListActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.MemberIndexActivity;
import com.branolix.poomc.ui.activity.MemberListActivity;
import com.branolix.poomc.ui.activity.MemberListCommunityActivity;
import com.branolix.poomc.ui.activity.MemberListNoCommunityActivity;
import com.branolix.poomc.ui.activity.SearchCommunityListActivity;
import com.branolix.poomc.ui.activity.SearchListActivity;
import com.branolix.poomc.ui.activity.SearchNoCommunityListActivity;
import com.branolix.poomc.widget.RefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Member overview, lists and searches of wangfang's community (seed-memberlist.json: 16 members, 2 outside the programme). */
public class MemberTest extends AppTest {

    /**
     * Casts the view to TextView, so an id that points to another kind of view fails with
     * ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a new view at position i instead of reading a child on screen. So rows
     * that are scrolled out of view can be read too.
     */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static String cell(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter exists and holds exactly n rows. Any other count keeps the wait
     * going.
     */
    static ListView rows(Activity a, int listId, int n) {
        ListView lv = a.findViewById(listId);
        waitFor(n + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
        return lv;
    }

    /** Types a name into a search screen and returns its result list once it shows n rows. */
    static ListView search(Activity s, String name, int n) {
        type(s, R.id.edtTxtSearch, name);
        click(s, R.id.btnSearch);
        return rows(s, R.id.lvSearchlist, n);
    }

    static void searchFindsNothing(Activity s, String name) {
        type(s, R.id.edtTxtSearch, name);
        click(s, R.id.btnSearch);
        // Waits for a dialog titled 无数据 and then closes it, so a later check of the latest dialog
        // is not matched by this old one.
        waitFor("无数据", () -> ShadowDialog.getLatestDialog() != null && "无数据".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Runs the shown search again: its row leaves the list view at once, before the reply brings it back. */
    private static void searchAgain(Activity s) {
        ListView lv = s.findViewById(R.id.lvSearchlist);
        click(s, R.id.btnSearch);
        // Checked straight after the click and before the reply, while the list is cleared. The
        // wait for 1 row then proves that the reply filled it again.
        inStep(lv);
        rows(s, R.id.lvSearchlist, 1);
    }

    static <T extends Activity> T searchFrom(Activity list, Class<T> cls) {
        viewWithText(list.getWindow().getDecorView(), "搜索").performClick();
        return next(list, cls);
    }

    @Test
    public void overviewCountsOpenTheListsAndTheirSearches() {
        MainActivity home = login("wangfang", "abc12345");
        MemberIndexActivity idx = open(home, "人员总览", MemberIndexActivity.class);
        // The counts load after the screen opens, so the test waits for the total of 16 before
        // reading the others.
        waitFor("counts", () -> "16".equals(text(idx, R.id.total_num)));
        assertEquals("光明社区", text(idx, R.id.community));
        // ids and counts are matched by index: xidu is "3", kangfu is "1", and so on.
        int[] ids = {R.id.xidu, R.id.kangfu, R.id.huigui, R.id.tuoshi, R.id.middle, R.id.zhongzhi, R.id.chuguo, R.id.guanwai, R.id.zhuanyidi};
        String[] counts = {"3", "1", "1", "2", "1", "1", "1", "1", "1"};
        for (int i = 0; i < ids.length; i++) assertEquals(counts[i], text(idx, ids[i]));

        // The tuoshi count of 2 must open a list with exactly those 2 lost members.
        click(idx, R.id.layout_tuoshi);
        ListView lost = rows(next(idx, DrugerListActivity.class), R.id.lvCommonWorklist, 2);
        assertEquals("卫东", cell(lost, 0, R.id.tvName));
        assertEquals("蒋勤", cell(lost, 1, R.id.tvName));

        click(idx, R.id.btn_druger);
        MemberListCommunityActivity com = next(idx, MemberListCommunityActivity.class);
        // 14 community members is the seed's 16 minus the 2 outside the programme. Those 2 make up
        // the non-community list below.
        assertEquals("性别：男", cell(rows(com, R.id.lvCommonWorklist, 14), 0, R.id.tvCommunity));
        SearchCommunityListActivity comSearch = searchFrom(com, SearchCommunityListActivity.class);
        assertEquals("韩雪", cell(search(comSearch, "韩", 1), 0, R.id.tvName));
        searchAgain(comSearch);
        searchFindsNothing(comSearch, "杨帆");

        click(idx, R.id.btn_no_druger);
        MemberListNoCommunityActivity non = next(idx, MemberListNoCommunityActivity.class);
        assertEquals("朱琳", cell(rows(non, R.id.lvCommonWorklist, 2), 1, R.id.tvName));
        SearchNoCommunityListActivity nonSearch = searchFrom(non, SearchNoCommunityListActivity.class);
        assertEquals("风险等级：低", cell(search(nonSearch, "杨", 1), 0, R.id.tvTime1));
        searchAgain(nonSearch);
        searchFindsNothing(nonSearch, "钱进");
    }

    @Test
    public void allMembersPageAndSearch() {
        MainActivity home = login("wangfang", "abc12345");
        MemberListActivity all = open(home, "所有人员", MemberListActivity.class);
        // The first page holds 15 of the 16 members.
        ListView lv = rows(all, R.id.lvCommonWorklist, 15);
        assertEquals("1", cell(lv, 0, R.id.badgeNum)); // 钱进's open urine work
        assertEquals("开始时间：2023-03-01", cell(lv, 0, R.id.tvTime1));
        ((RefreshLayout) all.findViewById(R.id.refreshContainer)).onScroll(lv, 5, 10, 15);
        waitFor("page 2", () -> lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() == 16);
        assertEquals("秦岚", cell(lv, 15, R.id.tvName));

        SearchListActivity s = searchFrom(all, SearchListActivity.class);
        ListView found = search(s, "杨", 1);
        assertEquals("风险等级：低", cell(found, 0, R.id.tvTime1));
        // Search rows hide tvTime2.
        assertEquals(View.GONE, row(found, 0).findViewById(R.id.tvTime2).getVisibility());
        searchFindsNothing(s, "张三");
    }

    /** A new search pages from its own page 2, and one that finds nothing empties the list. */
    @Test
    public void aNewSearchPagesFromTheStart() {
        // Adds 16 members named 测试 to community 3, so this search needs two pages.
        sixteenMembers(server, 3);
        MainActivity home = login("wangfang", "abc12345");
        MemberListActivity all = open(home, "所有人员", MemberListActivity.class);
        rows(all, R.id.lvCommonWorklist, 15);
        searchesPageFromTheStart(searchFrom(all, SearchListActivity.class));
    }

    /** Members 测试0 to 测试15 in this community: a search for them finds two pages. */
    static void sixteenMembers(StubServer server, int community) {
        // Ids 900 to 915. With 15 rows per page, a search for 测试 gets 15 rows and then 1 more.
        for (int i = 0; i < 16; i++) {
            server.table("members").add(new JSONObject().fluentPut("id", 900 + i).fluentPut("drug_user_id", 900 + i)
                    .fluentPut("drug_name", "测试" + i).fluentPut("sex", 1).fluentPut("community_id", community).fluentPut("is_community", 1));
        }
    }

    /** On search screen s, 测试 pages to 16 rows, searched again it pages to 16 again, and 无此人 leaves the list view in step. */
    static void searchesPageFromTheStart(Activity s) {
        RefreshLayout more = s.findViewById(R.id.refreshContainer);
        ListView lv = search(s, "测试", 15);
        // Scrolling to the end of the 15 rows should load the 16th.
        more.onScroll(lv, 5, 10, 15);
        waitFor("page 2", () -> lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() == 16);
        // The repeated search must show 15 rows again before it can page again. The second scroll
        // (6 + 9 = 15) also reaches the end.
        search(s, "测试", 15);
        more.onScroll(lv, 6, 9, 15);
        waitFor("page 2 again", () -> lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() == 16);
        searchFindsNothing(s, "无此人");
        inStep(lv);
    }

    /** Opens the member file of row i of the all-members list. */
    static DrugerInfoActivity file(MemberListActivity all, int i, String idCode) {
        // Waits for the expected ID card number, because the member file fills in after it opens.
        row(rows(all, R.id.lvCommonWorklist, 15), i).performClick();
        DrugerInfoActivity info = next(all, DrugerInfoActivity.class);
        waitFor("member file", () -> idCode.equals(text(info, R.id.tvIDCard)));
        return info;
    }

    static Intent opened(Activity a, int id, String cls) {
        click(a, id);
        Intent in = shadowOf(a).getNextStartedActivity();
        // Compares only the class name after the last dot, so the package does not matter. If
        // nothing was started, in is null and the check fails.
        assertEquals(cls, in.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        return in;
    }

    @Test
    public void memberFileOpensItsWorkByTagDangerAndStatus() {
        MainActivity home = login("wangfang", "abc12345");
        MemberListActivity all = open(home, "所有人员", MemberListActivity.class);

        DrugerInfoActivity qian = file(all, 0, "420102199001010051"); // 社区戒毒, open urine work, no risk assessment
        assertEquals("钱进", text(qian, R.id.tvUserName));
        assertEquals("社区戒毒", text(qian, R.id.status));
        // 钱进's file opens the urine work (id 51), risk (drug_id 51) and interviews (source_id 81).
        // The chat carries id 81 and his name.
        assertEquals(51, opened(qian, R.id.drug_test, "ExamWorkActivity").getIntExtra("id", 0));
        assertEquals(51, opened(qian, R.id.leave, "RiskActivity").getIntExtra("drug_id", 0));
        assertEquals(81, opened(qian, R.id.interview, "InteractionConfirmListActivity").getIntExtra("source_id", 0));
        Intent chat = opened(qian, R.id.publish, "ConversationActivity");
        assertEquals(81, chat.getIntExtra("id", 0));
        assertEquals("钱进", chat.getStringExtra("name"));

        DrugerInfoActivity sun = file(all, 1, "420102199001010052"); // 社区康复, urine work waiting for confirmation, assessed
        // With urine work waiting for confirmation and a risk assessment done, the same buttons
        // open the confirm screens with ids 52 and 7.
        assertEquals(52, opened(sun, R.id.drug_test, "ExamConfirmActivity").getIntExtra("id", 0));
        assertEquals(7, opened(sun, R.id.leave, "RiskConfirmActivity").getIntExtra("drug_id", 0));

        DrugerInfoActivity li = file(all, 2, "420102199001010053"); // 中止: no urine exam, visits outside the community list
        assertEquals("中止", text(li, R.id.status));
        assertEquals(View.GONE, li.findViewById(R.id.drug_test).getVisibility());
        assertEquals("李梅", opened(li, R.id.interview, "NoComInteractionConfirmListActivity").getStringExtra("name"));

        DrugerInfoActivity zhou = file(all, 3, "420102199001010054"); // 自愿戒毒 without urine work
        // Without urine work, the button shows a toast instead of opening a screen.
        click(zhou, R.id.drug_test);
        assertEquals("暂无任务", toast());
        assertEquals("沈静", text(file(all, 11, "420102199001010062"), R.id.tvUserName)); // not 冯亮 of the lost members

        ((PoomcApplication) RuntimeEnvironment.getApplication()).setLogin(false);
        DrugerInfoActivity noRights = file(open(login("qianjin", "abc12345"), "所有人员", MemberListActivity.class), 0, "420102199001010051");
        // For this user all three work buttons are hidden.
        for (int id : new int[]{R.id.drug_test, R.id.leave, R.id.interview}) assertEquals(View.GONE, noRights.findViewById(id).getVisibility()); // no rights
    }
}
