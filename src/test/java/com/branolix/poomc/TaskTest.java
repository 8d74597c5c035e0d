/*
 * Seeds 16 more tasks for user 1 on the stub server, then walks from the home screen through both
 * pages of the task list, a task's page, its comments and one comment's attachments. Downloads are
 * checked through the shadow DownloadManager, which records each enqueued request; the queued URL
 * is then fetched from the server to compare its content. The test ends by going back to the
 * comments screen and checking that the list view follows its cleared rows.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.MyTask;
import com.branolix.poomc.ui.activity.CommentDetailActivity;
import com.branolix.poomc.ui.activity.CommentsListActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.MyTasksActivity;
import com.branolix.poomc.ui.activity.TaskInfoActivity;
import com.branolix.poomc.widget.RefreshLayout;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

/** The user's tasks, a task's page, its comments and their attachments. */
public class TaskTest extends AppTest {

    /**
     * Returns the text of the TextView with that id inside a row, as a String.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tasksPageOpenCommentsAndDownloadAnAttachment() throws Exception {
        // With i running from 10 to 25 there are 16 tasks, all for user 1, each with a distinct
        // create_time.
        for (int i = 10; i < 26; i++) {
            server.table("tasks").add(new JSONObject().fluentPut("task_id", i).fluentPut("task_title", "任务" + i).fluentPut("user_id", 1)
                    .fluentPut("distribute_id", 2).fluentPut("create_time", "2020-01-01 08:00:" + i).fluentPut("status", 0));
        }
        MainActivity home = login("zhangsan", "abc12345");
        MyTasksActivity tasks = open(home, "我的任务", MyTasksActivity.class);
        ListView lv = tasks.findViewById(R.id.lvCommonWorklist);
        waitFor("first page", () -> lv.getAdapter() != null && lv.getCount() == 15);
        ((RefreshLayout) tasks.findViewById(R.id.refreshContainer)).onScroll(lv, 10, 5, 15);
        waitFor("second page", () -> lv.getAdapter().getCount() == 19); // 3 seeded + 16 of user 1; lisi's task is not listed
        assertEquals("任务10", ((MyTask) lv.getAdapter().getItem(18)).getTask_title());

        // Row 0 is a task that was already on the server, not one added above; its sender and
        // status come from that row.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("走访辖区社区戒毒人员", text(row, R.id.title));
        assertEquals("李四", text(row, R.id.sender));
        assertEquals("进行中", text(row, R.id.status));
        row.performClick();
        TaskInfoActivity info = next(tasks, TaskInfoActivity.class);
        assertEquals("走访辖区社区戒毒人员", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals("状态：进行中", ((TextView) info.findViewById(R.id.status)).getText().toString());

        click(info, R.id.btnComments);
        CommentsListActivity comments = next(info, CommentsListActivity.class);
        ListView cl = comments.findViewById(R.id.lvCommonWorklist);
        // There are two comments: the first has two files, and the second has none, so its files
        // view is gone.
        waitFor("comments", () -> cl.getAdapter() != null && cl.getAdapter().getCount() == 2);
        View first = cl.getAdapter().getView(0, null, cl);
        assertEquals("2个附件", text(first, R.id.filesnum));
        assertEquals(View.GONE, cl.getAdapter().getView(1, null, cl).findViewById(R.id.filesView).getVisibility());

        first.performClick();
        CommentDetailActivity detail = next(comments, CommentDetailActivity.class);
        assertEquals("李四", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        ListView files = detail.findViewById(R.id.listview);
        // Checked without waiting, because the two files are present as soon as the screen is
        // built.
        assertEquals(2, files.getAdapter().getCount());
        View file = files.getAdapter().getView(1, null, files);
        assertEquals("名单.txt", text(file, R.id.name));
        assertEquals("文件大小:0.0M", text(file, R.id.size)); // 1 KB
        file.findViewById(R.id.btn).performClick();

        // Every enqueued download is recorded by the shadow manager, in order.
        ShadowDownloadManager dm = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        String url = shadowOf(dm.getRequest(0)).getUri().toString();
        // the first file, then the second again: each tap downloads its row's file (the first download gets id 0)
        files.getAdapter().getView(0, null, files).findViewById(R.id.btn).performClick();
        // Request 1 is the first file's download, and it is marked successful before the second
        // file is tapped again.
        shadowOf(dm.getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        file.findViewById(R.id.btn).performClick();
        assertNotNull(dm.getRequest(1)); // the first file, already saved, is kept
        assertNotNull(dm.getRequest(2));
        // The second tap on the second file queues a new request for the same URL as its first
        // tap.
        assertEquals(url, shadowOf(dm.getRequest(2)).getUri().toString());
        // That URL is APP_IMAGE_URL followed by the stored doc_upname of comment file 2.
        assertEquals(GlobalSet.APP_IMAGE_URL + server.find("comment_files", "id", 2).getString("doc_upname"), url);
        // Fetching the URL from the stub server returns the file's three lines.
        try (java.io.InputStream in = new URL(url).openStream()) {
            assertEquals("张某\n王某\n李某\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Starting downloads leaves the detail screen open.
        assertFalse(detail.isFinishing());
        backTo(comments);
        inStep(cl); // the list view knows of the cleared rows before the reload comes
    }
}
