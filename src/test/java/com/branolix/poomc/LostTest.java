/*
 * Drives the lost-contact and term-expiry screens end to end against the stub server, with
 * zhangsan as the user. Each test opens a work list through list(), which logs in once and keeps
 * the home screen. It then waits for an exact row count, fills a form and checks the row that the
 * save wrote into the server's tables. choose and pick work the two kinds of selection dialog, and
 * records checks the disposal history that a saved form leaves. searchesPageFromOne wraps one
 * server route to record which pages a search screen asks for. The names and counts assume the
 * stub server's seed data.
 */
package com.branolix.poomc;

import static com.branolix.poomc.LeaveTest.row;
import static com.branolix.poomc.LeaveTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;


import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.ui.activity.ExpireInfoActivity;
import com.branolix.poomc.ui.activity.ExpireListActivity;
import com.branolix.poomc.ui.activity.LostActivity;
import com.branolix.poomc.ui.activity.LostListActivity;
import com.branolix.poomc.ui.activity.LostRecordListActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.SearchExpireListActivity;
import com.branolix.poomc.ui.activity.SearchLostListActivity;
import com.branolix.poomc.ui.activity.WeifanActivity;
import com.branolix.poomc.server.StubServer;
import com.branolix.poomc.widget.RefreshLayout;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Out-of-control persons (loss of contact, recovery, penalties, their records) and the expiry of community terms. */
public class LostTest extends AppTest {
    /**
     * Null until the first list() call. Later calls in the same test reuse this session instead of
     * logging in again. JUnit 4 makes a new instance for every test method, so each test logs in
     * once.
     */
    private MainActivity home;

    /**
     * screen is a one-element out-parameter, so the caller gets both the opened Activity and its
     * ListView. rows is the exact count to wait for, for example 3 lost members before a recovery
     * and 2 after it.
     */
    private ListView list(Activity[] screen, String entry, Class<? extends Activity> cls, int rows) {
        if (home == null) home = login("zhangsan", "abc12345");
        screen[0] = open(home, entry, cls);
        return rows(screen[0], R.id.lvCommonWorklist, rows);
    }

    /**
     * Keeps waiting while the adapter is missing or its count differs from rows in either
     * direction. So it also proves that a list neither gained nor lost rows.
     */
    private static ListView rows(Activity a, int id, int rows) {
        ListView lv = a.findViewById(id);
        waitFor(rows + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    /** Taps trigger until its choice dialog shows (its choices load first), then the choice text. */
    private static void choose(View trigger, String text) {
        // A one-element array, because the lambda below cannot assign a local variable.
        Dialog[] d = new Dialog[1];
        // The tap is repeated inside the wait because the dialog only shows its list once its
        // choices have loaded. Each attempt reads whichever dialog is now the latest one.
        waitFor("choices", () -> {
            trigger.performClick();
            d[0] = ShadowDialog.getLatestDialog();
            return d[0] != null && d[0].isShowing() && d[0].findViewById(R.id.lvVisitType) != null;
        });
        ListView lv = d[0].findViewById(R.id.lvVisitType);
        // Builds every row fresh from the adapter and clicks each one whose label equals text. If
        // two rows have the same label, both are clicked.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (text.equals(text(v, R.id.tvTypenName))) v.performClick();
        }
    }

    /** Picks the path of names in the region picker that trigger opens. */
    private static void pick(View trigger, String... path) {
        trigger.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        for (String name : path) {
            // Each level's names only appear after the tap on the level above has loaded them, so
            // every name gets its own wait.
            waitFor("region " + name, () -> viewWithText(picker.getWindow().getDecorView(), name) != null);
            ListView lv = (ListView) viewWithText(picker.getWindow().getDecorView(), name).getParent();
            // Turns the child index into an adapter position by adding the first visible position.
            // For example, child 2 with first visible 0 gives position 2.
            int pos = lv.indexOfChild(viewWithText(lv, name)) + lv.getFirstVisiblePosition();
            lv.performItemClick(lv.getChildAt(pos), pos, pos);
        }
        // The picker closes itself after the last level, so its closing shows that the whole path
        // was accepted.
        waitFor("picked", () -> !picker.isShowing());
    }

    /**
     * Expects exactly one disposal record, titled reason, behind the form's record link. After
     * going back it checks that the record list view is still in step with its data.
     */
    private static void records(Activity form, String reason) {
        viewWithText(form.getWindow().getDecorView(), "处置记录").performClick();
        LostRecordListActivity rec = next(form, LostRecordListActivity.class);
        ListView lv = rows(rec, R.id.lvCommonWorklist, 1);
        assertEquals(reason, text(lv.getAdapter().getView(0, null, lv), R.id.item_lv_title));
        backTo(rec);
        inStep(lv);
    }

    /**
     * On search screen s: after paging a search, a new search and a history entry each page on from page 2, and a
     * search that finds nothing leaves the list view in step with its emptied list. Records the pages route is asked.
     */
    @SuppressWarnings("unchecked")
    static void searchesPageFromOne(StubServer server, Activity s, String route, String first, String second) throws Exception {
        // routes is private in StubServer, so it is read by reflection. Its keys are lower case,
        // so route is lowered for the lookup, the wrapper and the restore.
        Field f = StubServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        Map<String, StubServer.Handler> routes = (Map<String, StubServer.Handler>) f.get(server);
        StubServer.Handler h = routes.get(route.toLowerCase());
        List<String> pages = new CopyOnWriteArrayList<>();
        // The wrapper notes the page parameter of each request and then hands the request to the
        // original handler h, so replies are unchanged.
        routes.put(route.toLowerCase(), r -> { pages.add(r.param("page")); return h.handle(r); });
        try {
            ListView lv = s.findViewById(R.id.lvSearchlist), history = s.findViewById(R.id.history);
            RefreshLayout more = s.findViewById(R.id.refreshContainer);
            // null marks the third round, which repeats a search from the history list instead of
            // typing a name.
            for (String name : new String[]{first, second, null}) {
                if (name != null) {
                    type(s, R.id.edtTxtSearch, name);
                    click(s, R.id.btnSearch);
                } else {
                    history.getAdapter().getView(1, null, history).performClick(); // first, second is the newest
                }
                // Each search must find exactly one row before paging is tried.
                waitFor("found", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
                // These two scroll reports tell the refresh layout that the list reached its end,
                // which should request page 2. The test treats the loss of the footer view as that
                // load being finished.
                more.onScroll(lv, 0, 1, 1);
                more.onScroll(lv, 1, 1, 2);
                waitFor("next page", () -> lv.getFooterViewsCount() == 0);
            }
            // Three rounds that each ask for page 1 and then page 2 give 1,2,1,2,1,2. A new search
            // that went on from the earlier page number would put "3" in the second round.
            assertEquals(Arrays.asList("1", "2", "1", "2", "1", "2"), pages);
            // Keeps the dialog that is showing now, so the wait below can notice the new dialog
            // that the empty result brings up.
            Dialog shown = ShadowDialog.getLatestDialog();
            type(s, R.id.edtTxtSearch, "无此人");
            click(s, R.id.btnSearch);
            waitFor("无数据", () -> ShadowDialog.getLatestDialog() != shown);
            inStep(lv);
        } finally {
            // Puts the original handler back even after a failure, so other requests to this route
            // are no longer recorded.
            routes.put(route.toLowerCase(), h);
        }
    }

    /**
     * Three lost members are listed, and 钱进's row shows his status. Searching for 冯 leads to 冯亮's
     * penalty form. Paging is then checked with 周 and 冯 on getOutList.
     */
    @Test
    public void listAndSearch() throws Exception {
        Activity[] list = new Activity[1];
        ListView lv = list(list, "脱失管理", LostListActivity.class, 3);
        assertEquals("人员状态: 社区康复失联", text(row(lv, "钱进"), R.id.tvTime1));
        backTo(list[0]);
        inStep(lv);
        viewWithText(list[0].getWindow().getDecorView(), "搜索").performClick();
        SearchLostListActivity search = next(list[0], SearchLostListActivity.class);
        type(search, R.id.edtTxtSearch, "冯");
        click(search, R.id.btnSearch);
        row(rows(search, R.id.lvSearchlist, 1), "冯亮").performClick();
        next(search, WeifanActivity.class);
        searchesPageFromOne(server, search, "app.member/getOutList", "周", "冯");
    }

    @Test
    public void lossOfContactIsRegisteredAndListed() {
        Activity[] list = new Activity[1];
        row(list(list, "脱失管理", LostListActivity.class, 3), "周杰").performClick();
        LostActivity a = next(list[0], LostActivity.class);
        // The form checks its fields in order, so an empty submit first reports the missing place.
        // With place, units and type filled in, the missing deciding office is reported next.
        click(a, R.id.btn_submit);
        assertEquals("请选择执行地点", toast());
        type(a, R.id.place, "武汉市强制隔离戒毒所");
        choose(a.findViewById(R.id.tvJieguan), "江岸区禁毒大队");
        choose(a.findViewById(R.id.tvQiangjie), "强制隔离戒毒所");
        click(a, R.id.btn_submit);
        assertEquals("请填写决定单位", toast());
        type(a, R.id.et_decide_office, "江岸分局");
        click(a, R.id.btn_submit);
        // The screen finishing is taken as the sign that the save succeeded.
        waitFor("saved", a::isFinishing);
        JSONObject r = server.find("out_records", "drug_user_id", 6);
        assertEquals("1", r.getString("control_department_id"));
        assertEquals("31", r.getString("punish_type"));

        // The person stays on the list after a loss-of-contact disposal (still 3 rows), and the
        // new record appears in their history.
        ListView lv = rows(list[0], R.id.lvCommonWorklist, 3);
        row(lv, "周杰").performClick();
        records(next(list[0], LostActivity.class), "吸毒失联处置：强制隔离戒毒（江岸分局）");
    }

    @Test
    public void noRelapseIsSentAsAnswered() {
        Activity[] list = new Activity[1];
        row(list(list, "脱失管理", LostListActivity.class, 3), "钱进").performClick();
        LostActivity a = next(list[0], LostActivity.class);
        click(a, R.id.rb2); // no relapse: forced isolation only
        type(a, R.id.place, "武汉市强制隔离戒毒所");
        choose(a.findViewById(R.id.tvJieguan), "江岸区禁毒大队");
        choose(a.findViewById(R.id.tvQiangjie), "强制隔离戒毒所");
        type(a, R.id.et_decide_office, "江岸分局");
        click(a, R.id.btn_submit);
        waitFor("saved", a::isFinishing);
        // Choosing rb2 must be stored as whether_relapse "2" on 钱进's record.
        assertEquals("2", server.find("out_records", "drug_user_id", 61).getString("whether_relapse"));
    }

    @Test
    public void expirySearchPagesFromOne() throws Exception {
        Activity[] list = new Activity[1];
        viewWithText(list(list, "期满确认", ExpireListActivity.class, 2).getRootView(), "搜索").performClick();
        searchesPageFromOne(server, next(list[0], SearchExpireListActivity.class), "app.sign/expireList", "陈", "刘");
    }

    /**
     * A recovery asks for the taking-over unit after the office is typed. The two picked region
     * paths must be stored as department P42010201 and community 1. Member status 4 takes 钱进 off
     * the lost list, which shrinks from 3 to 2 rows.
     */
    @Test
    public void recoveryTakesThePersonOffTheList() {
        Activity[] list = new Activity[1];
        row(list(list, "脱失管理", LostListActivity.class, 3), "钱进").performClick();
        LostActivity a = next(list[0], LostActivity.class);
        type(a, R.id.jd_office, "江岸区禁毒办");
        click(a, R.id.btn_submit);
        assertEquals("请选择接管单位", toast());
        pick(a.findViewById(R.id.sq_jieguandanwei), "湖北省公安厅", "武汉市公安局", "江岸分局", "幸福派出所");
        pick(a.findViewById(R.id.sq_gongzuozhan), "湖北省", "武汉市", "江岸区", "幸福社区");
        click(a, R.id.btn_submit);
        waitFor("saved", a::isFinishing);
        JSONObject r = server.find("out_records", "drug_user_id", 61);
        assertEquals("P42010201", r.getString("control_department_id"));
        assertEquals("1", r.getString("drug_rec_community_id"));
        assertEquals(4, server.find("members", "drug_user_id", 61).getIntValue("drug_user_status"));
        // Here row() is expected to return null for a name that is not on the list.
        assertNull(row(list(list, "脱失管理", LostListActivity.class, 2), "钱进"));
    }

    @Test
    public void penaltyIsStoredAndListed() {
        Activity[] list = new Activity[1];
        row(list(list, "脱失管理", LostListActivity.class, 3), "冯亮").performClick();
        WeifanActivity a = next(list[0], WeifanActivity.class);
        // An empty submit reports the missing handling type first, then the deciding office.
        // Choosing 警告 is stored as punish_type_id "1".
        click(a, R.id.submit);
        assertEquals("请选择处理类型", toast());
        choose(a.findViewById(R.id.chuduleixin), "警告");
        click(a, R.id.submit);
        assertEquals("请填写决定单位", toast());
        type(a, R.id.decide_office, "江岸分局");
        click(a, R.id.submit);
        waitFor("saved", a::isFinishing);
        assertEquals("1", server.find("out_records", "drug_user_id", 62).getString("punish_type_id"));
        row(rows(list[0], R.id.lvCommonWorklist, 3), "冯亮").performClick();
        records(next(list[0], WeifanActivity.class), "违反协议处置：警告（江岸分局）");
    }

    /**
     * Passing 陈小明's expiry requires the deciding police. It stores police_name and state 1, and
     * the list shrinks from 2 to 1. 刘芳, found by search, is refused, which stores state 2.
     */
    @Test
    public void expiryListSearchAndConfirm() {
        Activity[] list = new Activity[1];
        row(list(list, "期满确认", ExpireListActivity.class, 2), "陈小明").performClick();
        ExpireInfoActivity chen = next(list[0], ExpireInfoActivity.class);
        waitFor("shown", () -> "小组同意期满解除".equals(text(chen.getWindow().getDecorView(), R.id.xiaozuyijian)));
        click(chen, R.id.pass);
        assertEquals("请填写决定公安", toast());
        type(chen, R.id.juedinggognan, "江岸分局");
        click(chen, R.id.pass);
        waitFor("confirmed", chen::isFinishing);
        assertEquals("江岸分局", server.find("expires", "id", 1).getString("police_name"));
        assertEquals(1, server.find("expires", "id", 1).getIntValue("state"));

        viewWithText(list(list, "期满确认", ExpireListActivity.class, 1).getRootView(), "搜索").performClick();
        SearchExpireListActivity search = next(list[0], SearchExpireListActivity.class);
        type(search, R.id.edtTxtSearch, "刘");
        click(search, R.id.btnSearch);
        row(rows(search, R.id.lvSearchlist, 1), "刘芳").performClick();
        ExpireInfoActivity liu = next(search, ExpireInfoActivity.class);
        waitFor("shown", () -> "社区同意".equals(text(liu.getWindow().getDecorView(), R.id.shequyijian)));
        click(liu, R.id.reject);
        waitFor("refused", liu::isFinishing);
        assertEquals(2, server.find("expires", "id", 2).getIntValue("state"));
    }
}
