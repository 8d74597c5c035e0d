/*
 * Drives the job-offer screens end to end: it logs in, loads the offer list page by page,
 * publishes a new offer, then opens that offer's details. The same ListView lv is checked twice.
 * The first check comes after scrolling brings in page 2. The second comes after a pull-to-refresh
 * reloads from page 1, so the new offer must come first. Publishing first submits with the number
 * field empty to trip the form's check. It then fills that field and compares the row the server
 * stored, field by field.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.bean.Work;
import com.branolix.poomc.ui.activity.AddWorkActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.WorkInfoActivity;
import com.branolix.poomc.ui.activity.WorkListActivity;


import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

/** 就业帮扶: the paged offer list, publishing an offer, its details. */
public class WorkTest extends AppTest {

    /**
     * Reads the text of the TextView with this id under root; a missing id gives a
     * NullPointerException, and a view of another kind gives a ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pull to refresh: the spinner shows and, once it settles, the screen's listener runs. */
    static void pull(Activity a) throws Exception {
        // setRefreshing(true) only shows the spinner and does not call the listener. So the
        // screen's listener is read from the private field mListener and called directly; if that
        // field is renamed, getDeclaredField throws.
        SwipeRefreshLayout v = a.findViewById(R.id.refreshContainer);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        v.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(v)).onRefresh();
    }

    @Test
    public void offersPageAddAndShowDetails() throws Exception {
        MainActivity home = login("zhangsan", "abc12345");
        WorkListActivity list = open(home, "就业帮扶", WorkListActivity.class);
        ListView lv = list.findViewById(R.id.lvCommonWorklist);
        waitFor("page 1", () -> lv.getCount() == 15 && lv.getChildCount() > 0);
        assertEquals("新洲砖厂", text(lv.getChildAt(0), R.id.name)); // newest first; closed offer 4 is left out
        // Selecting the last row of page 1 (index 14) scrolls to the end and brings in page 2,
        // which holds one row, 16 in all; a footer count of 0 marks that loading has ended.
        lv.setSelection(14);
        waitFor("page 2", () -> lv.getCount() == 16 && lv.getFooterViewsCount() == 0);
        assertEquals("光谷物流公司", ((Work) lv.getItemAtPosition(15)).getCompany_name());

        viewWithText(list.getWindow().getDecorView(), "发布").performClick();
        AddWorkActivity add = next(list, AddWorkActivity.class);
        int[] ids = {R.id.name, R.id.type, R.id.info, R.id.salary, R.id.require, R.id.tel, R.id.addr};
        String[] values = {"汉正街服装店", "导购", "店内销售", "4000元/月", "会说普通话", "02788886666", "汉正街1号"};
        for (int i = 0; i < ids.length; i++) type(add, ids[i], values[i]);
        click(add, R.id.submit);
        assertEquals("请填写完信息", toast());
        Thread.sleep(1000); // the screen drops a second tap within a second
        type(add, R.id.number, "3");
        click(add, R.id.submit);
        waitFor("published", add::isFinishing);
        assertEquals("提交成功", toast());
        List<JSONObject> rows = server.table("job_offers");
        JSONObject saved = rows.get(rows.size() - 1);
        assertEquals("汉正街服装店|导购|店内销售|4000元/月|会说普通话|02788886666|汉正街1号|3|1|" + text(add.getWindow().getDecorView(), R.id.time),
                String.join("|", saved.getString("company_name"), saved.getString("work_type"), saved.getString("position_info"),
                        saved.getString("salary"), saved.getString("requirement"), saved.getString("contact"), saved.getString("address"),
                        saved.getString("works_number"), saved.getString("user_id"), saved.getString("end_time")));

        pull(list);
        // The reload starts again from page 1, so the 16 rows drop back to 15, with the new offer
        // first.
        waitFor("refreshed", () -> lv.getCount() == 15 && "汉正街服装店".equals(text(lv.getChildAt(0), R.id.name)));
        lv.getChildAt(0).performClick();
        WorkInfoActivity info = next(list, WorkInfoActivity.class);
        waitFor("details", () -> "汉正街服装店".equals(text(info.getWindow().getDecorView(), R.id.name)));
        assertEquals("3", text(info.getWindow().getDecorView(), R.id.number));
        assertEquals("02788886666", text(info.getWindow().getDecorView(), R.id.tel));
        backTo(list);
        inStep(lv); // the list view knows of the cleared rows before the reload comes
    }
}
