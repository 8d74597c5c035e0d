/*
 * Drives one conversation end to end over the stub server's websocket. A first user sends from a
 * member's file and logs out. A second user then logs in, receives the stored message as a
 * notification, opens it and replies. Raw JWebSocketClient connections then act as further senders
 * while the conversation is open. Each step checks both the screens and the server's chat_messages
 * table, and each chat service is built by hand from the intent the home screen started.
 */
package com.branolix.poomc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.im.JWebSocketClient;
import com.branolix.poomc.im.JWebSocketClientService;
import com.branolix.poomc.ui.activity.ConversationActivity;
import com.branolix.poomc.ui.activity.ConversationListActivity;
import com.branolix.poomc.ui.activity.DrugerInfoActivity;
import com.branolix.poomc.ui.activity.MainActivity;
import com.branolix.poomc.ui.activity.MemberListActivity;
import com.branolix.poomc.ui.activity.PersonalActivity;

import java.net.URI;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Chat over the server's websocket: wangfang writes to the member 钱进 (user qianjin), who reads it after logging in. */
public class ChatTest extends AppTest {

    @Before
    public void pointAtChat() {
        // Runs after AppTest's setup, so the websocket address comes from the freshly reset
        // server.
        GlobalSet.WS_URL = server.wsUrl();
    }

    /** The chat service the home screen started, run and bound as the system would, once its socket is open. */
    private static ServiceController<JWebSocketClientService> service(MainActivity home) {
        Intent started;
        do {
            // Skips the other services the home screen started until it reaches the chat service's
            // intent.
            started = shadowOf(home).getNextStartedService();
        } while (!JWebSocketClientService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<JWebSocketClientService> c = Robolectric.buildService(JWebSocketClientService.class, started).create();
        // Registers the service's binder so that later bindService calls for this component
        // connect to this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(home, JWebSocketClientService.class), c.get().onBind(null));
        // Returns only once the service's socket is open, so messages sent afterwards go over a
        // live connection.
        waitFor("socket", () -> c.get().client.isOpen());
        return c;
    }

    private static ListView messages(ConversationActivity a, int n) {
        return MemberTest.rows(a, R.id.listview, n);
    }

    @Test
    public void messageIsRelayedStoredAndNotified() throws Exception {
        MainActivity home = login("wangfang", "abc12345");
        ServiceController<JWebSocketClientService> mine = service(home);
        MemberListActivity all = open(home, "所有人员", MemberListActivity.class);
        DrugerInfoActivity file = MemberTest.file(all, 0, "420102199001010051");
        click(file, R.id.publish);
        // The screen is built from the intent the member file started, and its controller is kept
        // so the screen can be taken through pause, stop and destroy below.
        ActivityController<ConversationActivity> opened = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(file).getNextStartedActivity()).setup();
        ConversationActivity conv = opened.get();
        type(conv, R.id.conver_et, "明天来社区尿检");
        click(conv, R.id.conver_send);
        assertEquals("明天来社区尿检", MemberTest.cell(messages(conv, 1), 0, R.id.tv_content));
        opened.pause().stop().destroy(); // the closed chat screen no longer hears new messages
        // No receiver is left registered for this action once the screen is destroyed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.xch.servicecallback.content")).isEmpty());
        // Storage happens on the server's side, so the test waits for the row instead of checking
        // at once.
        waitFor("stored", () -> server.table("chat_messages").size() == 1);
        JSONObject m = server.table("chat_messages").get(0);
        // The sender is user 80 and the recipient user 81. delivered is false while the recipient
        // has no open socket.
        assertEquals(80, m.getIntValue("from_user"));
        assertEquals(81, m.getIntValue("to_user"));
        assertFalse(m.getBooleanValue("delivered"));
        // 个人中心 → 退出登录 stops the chat service, which the system then destroys with wangfang's socket
        click(open(home, "个人中心", PersonalActivity.class), R.id.btnLogout);
        assertEquals(JWebSocketClientService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The test destroys the stopped service itself, which closes the first user's socket.
        mine.destroy();
        MainActivity other = login("qianjin", "abc12345");
        ServiceController<JWebSocketClientService> theirs = service(other);
        NotificationManager nm = (NotificationManager) other.getSystemService(Context.NOTIFICATION_SERVICE);
        // After login, the stored message reaches the second user as one notification titled with
        // the sender's name.
        waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("王芳", shadowOf(n).getContentTitle().toString());

        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        ConversationActivity reply = next(list, ConversationActivity.class);
        assertEquals("明天来社区尿检", MemberTest.cell(messages(reply, 1), 0, R.id.tv_content));
        ListView chats = MemberTest.rows(list, R.id.listview, 1);
        assertEquals("王芳", MemberTest.cell(chats, 0, R.id.name));
        assertEquals("明天来社区尿检", MemberTest.cell(chats, 0, R.id.content));

        // qianjin's reply is for wangfang, who is logged out: no socket of this app receives it
        type(reply, R.id.conver_et, "好的");
        click(reply, R.id.conver_send);
        waitFor("reply stored", () -> server.table("chat_messages").size() == 2);
        synchronized (server) {
            assertFalse(server.table("chat_messages").get(1).getBooleanValue("delivered"));
        }

        // wangfang writes again while the conversation is open: it shows there, without a notification
        JWebSocketClient wangfang = new JWebSocketClient(URI.create(server.wsUrl()),
                Map.of("jwt-token", server.find("tokens", "user_id", 80).getString("token")));
        assertTrue(wangfang.connectBlocking());
        // toUser 81 addresses the message to the second user.
        wangfang.send("{\"type\":\"toUser\",\"toPolice\":0,\"toUser\":81,\"msg\":\"收到请回复\"}");
        // The open conversation shows it as its third row, after the first message and the reply.
        assertEquals("收到请回复", MemberTest.cell(messages(reply, 3), 2, R.id.tv_content));
        // The only notification still holds the first message, so a message for the open
        // conversation adds none.
        assertEquals("明天来社区尿检", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        wangfang.close();

        // 张三 writes too while this chat is open; qianjin's next message keeps 张三's chat
        server.table("tokens").add(new JSONObject().fluentPut("token", "zhangsan-token").fluentPut("user_id", 1));
        JWebSocketClient zhangsan = new JWebSocketClient(URI.create(server.wsUrl()), Map.of("jwt-token", "zhangsan-token"));
        assertTrue(zhangsan.connectBlocking());
        zhangsan.send("{\"type\":\"toUser\",\"toPolice\":0,\"toUser\":81,\"msg\":\"你好\"}");
        waitFor("张三's notification", () -> shadowOf(nm).getAllNotifications().size() == 2);
        type(reply, R.id.conver_et, "稍等");
        click(reply, R.id.conver_send);
        // Reopening the chat entry must list two chats, with the third sender's second, even after
        // a message was sent in the current chat.
        ListView both = MemberTest.rows(open(other, "聊天", ConversationListActivity.class), R.id.listview, 2);
        assertEquals("张三", MemberTest.cell(both, 1, R.id.name));
        zhangsan.close();
        theirs.destroy();
    }
}
