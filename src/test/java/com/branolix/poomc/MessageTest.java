/*
 * Checks zhangsan's system messages. Only his two messages are listed, quickly switching tabs does
 * not mix replies, and opening an unread message marks it read, so a reload shows no unread
 * messages. Both the adapter count and the number of child views are checked, so the data and the
 * rows on screen agree.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.MessageActivity;
import com.branolix.poomc.ui.activity.MessageContentActivity;

import org.junit.Test;

/** 系统消息: the user's messages, one opened and so read. */
public class MessageTest extends AppTest {

    @Test
    public void listsOwnMessagesAndOpensOne() throws Exception {
        MainActivity home = login("zhangsan", "abc12345");
        MessageActivity list = open(home, "系统消息", MessageActivity.class);
        ListView lv = list.findViewById(R.id.lvCommonWorklist);
        waitFor("messages", () -> lv.getCount() == 2 && lv.getChildCount() == 2); // not lisi's, not other types
        assertEquals("签到提醒 未读", WorkTest.text(lv.getChildAt(0), R.id.item_lv_title) + " " + WorkTest.text(lv.getChildAt(0), R.id.item_lv_status));
        assertEquals("系统维护通知 已读", WorkTest.text(lv.getChildAt(1), R.id.item_lv_title) + " " + WorkTest.text(lv.getChildAt(1), R.id.item_lv_status));

        click(list, R.id.read);
        click(list, R.id.unread); // before the read tab's reply, which must not join the unread rows
        // Gives the read tab's late reply time to arrive. If it were merged into the unread rows,
        // the count would not be 1.
        Thread.sleep(500);
        waitFor("unread", () -> lv.getCount() == 1 && lv.getChildCount() == 1);
        lv.getChildAt(0).performClick();
        MessageContentActivity msg = next(list, MessageContentActivity.class);
        View page = msg.getWindow().getDecorView();
        waitFor("content", () -> "您负责的人员本月尚未签到，请及时督促。".equals(WorkTest.text(page, R.id.content)));
        assertEquals("签到提醒 2020-05-03 09:30:00", WorkTest.text(page, R.id.topic) + " " + WorkTest.text(page, R.id.time));
        backTo(list);
        inStep(lv); // the list view knows of the cleared rows before the reload comes

        WorkTest.pull(list);
        // After the message is opened, pulling to refresh the unread tab must give an empty list
        // with its no-result view shown.
        waitFor("read now", () -> lv.getCount() == 0 && list.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
    }
}
