/*
 * Exercises the intelligence screens: a member's track by day, frequent places, gatherings,
 * out-of-area members and key places, each reached by logging in, opening the analysis home and
 * clicking one entry. Private helpers read rows through the list adapters, collect overlays and
 * marker icons from the map view, set date ranges through the two pickers of the btm dialog, and
 * run searches that end by tapping the single result. Tests rely on the seeded server tables.
 * pages adds rows to them, and warningsWithoutAPage replaces one route and restores it in finally.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.branolix.poomc.server.IntelligenceRoutes;
import com.branolix.poomc.ui.activity.intelligence.*;
import com.branolix.poomc.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class IntelligenceTest extends AppTest {

    private InformationActivity info(int entry) {
        // Logs in on every call, opens the analysis home and clicks the given entry id. The caller
        // then resolves the started screen with next.
        InformationActivity info = open(login("zhangsan", "abc12345"), "情报研判", InformationActivity.class);
        click(info, entry);
        return info;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Goes through the decor view so both overloads share one lookup path.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The list once it shows n rows. */
    private static ListView rows(Activity a, int id, int n) {
        ListView lv = a.findViewById(id);
        // The adapter is null until the first reply, so the wait checks that before counting. The
        // count must match exactly, so more rows than expected also keep the wait from succeeding.
        waitFor(n + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
        return lv;
    }

    private static View row(ListView lv, int i) {
        // Passing null as the convert view makes the adapter build a new row on each call, so two
        // calls for one index give two separate views.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Taps row i (the screens listen on the row views). */
    private static void tap(ListView lv, int i) {
        row(lv, i).performClick();
    }

    private static List<Overlay> map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays();
    }

    private static List<Integer> icons(Activity a) {
        List<Integer> icons = new ArrayList<>();
        // Only marker overlays are counted. Lines, polygons and circles are skipped, and the icons
        // keep the map's overlay order.
        for (Overlay o : map(a)) if (o.options instanceof MarkerOptions) icons.add(((MarkerOptions) o.options).icon.resId);
        return icons;
    }

    /** Picks the days in the double date picker that the btm bar opens. */
    private static void range(Activity a, String from, String to) {
        click(a, R.id.btm);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<DatePicker> p = new ArrayList<>();
        // The dialog's views are walked depth first, so the first picker found takes the from day
        // and the second takes the to day.
        pickers(d.getWindow().getDecorView(), p);
        for (int i = 0; i < 2; i++) {
            String day = i == 0 ? from : to;
            // Days are yyyy-MM-dd. The year comes from characters 0 to 3, the month from 5 to 6
            // minus one because DatePicker months start at 0, and the day from 8 on; for example,
            // a month of 05 is passed as 4.
            p.get(i).updateDate(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1, Integer.parseInt(day.substring(8)));
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button, so the end-time
        // label is updated before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(to, text(a, R.id.tvEndTime));
    }

    private static void pickers(View v, List<DatePicker> found) {
        // Only ViewGroups are descended into, and a DatePicker found is not searched further, so
        // its own inner views are never added.
        if (v instanceof DatePicker) found.add((DatePicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), found);
    }

    /** Types a name and searches: one row, tapped. */
    private static void search(Activity s, String name) {
        type(s, R.id.edtTxtSearch, name);
        click(s, R.id.btnSearch);
        // rows waits for exactly one result. Tapping it lets the caller's next screen open.
        tap(rows(s, R.id.lvSearchlist, 1), 0);
    }

    /** The keyboard's search action: till its reply, the list view and its adapter count the same rows. */
    private static void searchKey(Activity a) {
        ((TextView) a.findViewById(R.id.edtTxtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView lv = a.findViewById(R.id.lvSearchlist);
        // The check runs right after the editor action, before the reply is handled, so it covers
        // the rows still shown from before.
        assertEquals(lv.getCount(), lv.getAdapter().getCount());
    }

    /** Scrolls the list to its end, so the next page loads, and waits for n rows. */
    private static void more(Activity a, ListView lv, int n) {
        RefreshLayout r = a.findViewById(R.id.refreshContainer);
        // The first call reports the list at its top. The second makes first plus visible equal
        // the total, the way a scroll to the last row does, so the next page is requested.
        r.onScroll(lv, 0, 1, 2);
        r.onScroll(lv, 1, lv.getCount() - 1, lv.getCount());
        // The footer going away together with n rows means the page arrived and was appended.
        waitFor(n + " rows", () -> lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() == n);
    }

    /** The search button asks for a name; then twice: searches 测 (15 rows) and loads page 2 (16 rows). */
    private static void searchAndPage(Activity s) {
        // The toast shadow is cleared so the wait below sees the toast raised by this click, not
        // one left from earlier.
        ShadowToast.reset();
        click(s, R.id.btnSearch);
        waitForToast("请输入搜索人姓名");
        // The second pass only finds 15 rows if a repeated search replaces the list instead of
        // adding to the 16 already shown.
        for (int i = 0; i < 2; i++) {
            type(s, R.id.edtTxtSearch, "测");
            click(s, R.id.btnSearch);
            more(s, rows(s, R.id.lvSearchlist, 15), 16);
        }
    }

    @Test
    public void trackOfAMemberInADay() {
        InfoDynamicActivity dyn = next(info(R.id.dongtai), InfoDynamicActivity.class);
        range(dyn, "2024-05-10", "2024-05-10");
        click(dyn, R.id.etSearch);
        // The dynamic screen starts the search for a result. The test builds that activity from
        // the recorded intent and later hands its result intent back through receiveResult.
        Intent start = shadowOf(dyn).getNextStartedActivityForResult().intent;
        SearchDynamicMapListActivity s = Robolectric.buildActivity(SearchDynamicMapListActivity.class, start).setup().get();
        search(s, "陈");
        // Tapping the single search row must finish the search screen with its result set.
        assertTrue(s.isFinishing());
        shadowOf(dyn).receiveResult(start, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        waitFor("track", () -> !map(dyn).isEmpty());
        // The first overlay is the track line, with three points for the chosen day.
        assertEquals(3, ((PolylineOptions) map(dyn).get(0).options).points.size());
        assertEquals("陈小明", text(dyn, R.id.item_name));
        // Tapping the third position row adds an info view as the map's first child and leaves one
        // red marker.
        tap(rows(dyn, R.id.listview, 3), 2);
        MapView mv = dyn.findViewById(R.id.bmapView);
        assertTrue(((TextView) mv.getChildAt(0)).getText().toString().endsWith("时间：2024-05-10 15:00:00\n地点：江岸区江滩公园"));
        assertEquals(List.of(R.drawable.icon_map_red), icons(dyn));
        range(dyn, "2024-05-10", "2024-05-11");
        // Widening the range to two days reloads the same member as a four-point line. The map
        // then holds a single overlay, so the old line was cleared.
        waitFor("the new track", () -> ((PolylineOptions) map(dyn).get(0).options).points.size() == 4);
        assertEquals(1, map(dyn).size());
    }

    @Test
    public void pages() {
        // 16 members 测0..测15, each seen three times at one place out of the community's area
        for (int i = 0; i < 16; i++) {
            // Ids start at 100 and members are 0.01 apart in latitude. Each member gets three
            // positions on one day, at hours 00 to 02, built from "0" plus k.
            server.table("members").add(new JSONObject().fluentPut("id", 100 + i).fluentPut("drug_user_id", 100 + i).fluentPut("drug_name", "测" + i).fluentPut("community_id", 1));
            for (int k = 0; k < 3; k++) {
                server.table("positions").add(new JSONObject().fluentPut("id", 100 + 3 * i + k).fluentPut("drug_user_id", 100 + i).fluentPut("latitude", 30.7 + i * 0.01)
                        .fluentPut("longitude", 114.4).fluentPut("address", "新洲区").fluentPut("reg_time", "2024-05-10 0" + k + ":00:00"));
            }
        }
        InformationActivity info = info(R.id.dongtai);
        InfoDynamicActivity dyn = next(info, InfoDynamicActivity.class);
        range(dyn, "2024-05-10", "2024-05-10");
        click(dyn, R.id.etSearch);
        // Built from the recorded intent because the dynamic screen starts the search for a result
        // rather than as a plain screen.
        searchAndPage(Robolectric.buildActivity(SearchDynamicMapListActivity.class, shadowOf(dyn).getNextStartedActivityForResult().intent).setup().get());
        click(info, R.id.out);
        searchAndPage(next(info, SearchOutListActivity.class));
        click(info, R.id.inf_freak);
        InfoFreakIndexActivity index = next(info, InfoFreakIndexActivity.class);
        // The frequent-place index shows 15 warnings on page one and 18 after paging.
        more(index, rows(index, R.id.listview, 15), 18);
    }

    @Test
    public void warningsWithoutAPage() {
        // data as an empty array, as a server may send when nothing is found
        server.route("Intelligence/getUserWarningInfo", r -> new JSONArray());
        try {
            InformationActivity info = info(R.id.inf_freak);
            next(info, InfoFreakIndexActivity.class);
            click(info, R.id.inf_emphasis);
            InfoPlaceActivity index = next(info, InfoPlaceActivity.class);
            click(index, R.id.etSearch);
            SearchPlaceListActivity s = next(index, SearchPlaceListActivity.class);
            // With an empty array as data, the search list shows its no-data view and the earlier
            // screens still open.
            waitFor("no rows", () -> s.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        } finally {
            // Re-registers all intelligence routes, which puts back the handler replaced above
            // even when an assert fails.
            new IntelligenceRoutes().register(server);
        }
    }

    @Test
    public void frequentPlaces() {
        InformationActivity info = info(R.id.inf_freak);
        InfoFreakIndexActivity index = next(info, InfoFreakIndexActivity.class);
        ListView warnings = rows(index, R.id.listview, 2);
        // Both warning rows put the same avatar marker on the map.
        assertEquals(List.of(R.drawable.item_gather_avatar, R.drawable.item_gather_avatar), icons(index));
        assertEquals("王强", text(row(warnings, 0), R.id.name));
        assertEquals("江岸区幸福路1号", text(row(warnings, 1), R.id.idcard));
        tap(warnings, 1);
        InfoFreakResultActivity result = next(index, InfoFreakResultActivity.class);
        waitFor("visits", () -> !map(result).isEmpty());
        assertEquals(3, ((PolylineOptions) map(result).get(0).options).points.size());
        // The result map marks the start, middle and end of the three visits with separate icons,
        // in that order.
        assertEquals(List.of(R.drawable.loc_start, R.drawable.loc_mid, R.drawable.loc_end), icons(result));
        click(index, R.id.btnSearch);
        SearchFreakListActivity s = next(index, SearchFreakListActivity.class);
        search(s, "王");
        InfoFreakResultActivity wang = next(s, InfoFreakResultActivity.class);
        waitFor("王强", () -> text(wang, R.id.item_name).equals("王强"));
        // After a result has opened, a keyboard search on the same search screen must still come
        // back to one row.
        searchKey(s);
        rows(s, R.id.lvSearchlist, 1);
    }

    @Test
    public void gatherings() {
        SearchGatherMapListActivity list = next(info(R.id.inf_gather), SearchGatherMapListActivity.class);
        // The default range finds nothing, so the empty view shows before any range is picked.
        waitFor("none this month", () -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        range(list, "2024-05-01", "2024-05-31");
        assertEquals("聚集人数：3人", text(row(rows(list, R.id.lvSearchlist, 2), 0), R.id.number));
        type(list, R.id.edtTxtSearch, "陈");
        searchKey(list);
        search(list, "陈"); // before the first search's reply
        InfoGatherActivity g = next(list, InfoGatherActivity.class);
        ListView people = rows(g, R.id.listview, 3);
        assertEquals("江岸区江滩公园", text(g, R.id.item_addr));
        assertEquals("刘芳", text(row(people, 1), R.id.name));
        assertEquals(3, map(g).size());
        // Two searches were sent, and the search list still ends with a single row.
        assertEquals(1, ((ListView) list.findViewById(R.id.lvSearchlist)).getAdapter().getCount());
    }

    @Test
    public void outOfArea() {
        InformationActivity info = info(R.id.out);
        SearchOutListActivity list = next(info, SearchOutListActivity.class);
        assertEquals("新洲区阳逻", text(row(rows(list, R.id.lvSearchlist, 2), 0), R.id.addr));
        search(list, "孙");
        InfoOutResultActivity out = next(list, InfoOutResultActivity.class);
        ListView outside = rows(out, R.id.listview, 2);
        assertEquals("汉阳区钟家村", text(row(outside, 0), R.id.addr));
        assertEquals("孙伟", text(out, R.id.item_name));
        // The out-of-area result draws the area as a four-point polygon, placed as the first
        // overlay.
        assertEquals(4, ((PolygonOptions) map(out).get(0).options).points.size());
        click(info, R.id.out);
        // Opening the out list again shows the history layout, so the search made above was kept.
        assertEquals(View.VISIBLE, next(info, SearchOutListActivity.class).findViewById(R.id.history_layout).getVisibility());
    }

    @Test
    public void keyPlaces() {
        InfoPlaceActivity index = next(info(R.id.inf_emphasis), InfoPlaceActivity.class);
        range(index, "2024-05-01", "2024-05-31");
        ListView warnings = rows(index, R.id.listview, 2);
        // Each warning puts one overlay on the index map.
        assertEquals(2, map(index).size());
        assertEquals("刘芳", text(row(warnings, 1), R.id.name));
        tap(warnings, 1);
        InfoPlaceResultActivity result = next(index, InfoPlaceResultActivity.class);
        waitFor("places", () -> map(result).size() == 6);
        // Overlay order on the result map is a circle of radius 500 first, then a marker, then a
        // three-point line. The marker at index 1 is clicked to show its info view.
        assertEquals(500, ((CircleOptions) map(result).get(0).options).radius);
        assertEquals(3, ((PolylineOptions) map(result).get(2).options).points.size());
        ((MapView) result.findViewById(R.id.bmapView)).getMap().performMarkerClick((Marker) map(result).get(1));
        assertEquals("江岸区金色年华KTV", text(result.findViewById(R.id.bmapView), R.id.addr));
        click(index, R.id.etSearch);
        SearchPlaceListActivity s = next(index, SearchPlaceListActivity.class);
        rows(s, R.id.lvSearchlist, 2);
        search(s, "周");
        InfoPlaceResultActivity zhou = next(s, InfoPlaceResultActivity.class);
        rows(zhou, R.id.listview, 2);
        assertEquals("周杰", text(zhou, R.id.item_name));
        click(index, R.id.etSearch);
        // Coming back to the place search after a search shows the history layout.
        assertEquals(View.VISIBLE, next(index, SearchPlaceListActivity.class).findViewById(R.id.history_layout).getVisibility());
        range(index, "2024-04-01", "2024-04-30");
        waitFor("no warnings", () -> map(index).isEmpty());
        // A range without warnings clears both the map and the list.
        assertEquals(0, ((ListView) index.findViewById(R.id.listview)).getCount());
    }
}
