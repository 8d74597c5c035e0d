/*
 * Runs a one-to-one chat with the user whose id and name arrive in the Intent, keeping the history
 * in ACache under a key built from the current user's id. It binds to JWebSocketClientService to
 * reach its socket client and registers a receiver for the service's callback broadcast. Each
 * broadcast and each send rereads the cached chats and rebuilds the message list. send writes the
 * message to the socket as JSON, appends it locally, merges it into the cached chat list and saves
 * that list back. The binding and registration made in onCreate are undone in onDestroy.
 */
package com.branolix.poomc.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.Adapter_ChatMessage;
import com.branolix.poomc.bean.Chat;
import com.branolix.poomc.bean.ChatMessage;
import com.branolix.poomc.im.JWebSocketClient;
import com.branolix.poomc.im.JWebSocketClientService;
import com.branolix.poomc.util.ACache;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.DateTimeUtil;
import com.branolix.poomc.widget.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_conversation)
public class ConversationActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;
    @ViewInject(R.id.listview)
    private ListView lvListView;
    private List<ChatMessage> chatMessageList;
    private Adapter_ChatMessage adapter_chatMessage;
    @ViewInject(R.id.conver_et)
    EditText etConver;
    @ViewInject(R.id.conver_send)
    TextView tvSend;
    /**
     * Id of the chat partner; it is matched against Chat.getUid() in the cache and sent as toUser.
     */
    int thatId;
    ACache aCache;
    String name;
    boolean hasChat = false;
    /**
     * Every cached conversation of the current user; send edits and saves this whole list, not
     * only this partner's chat.
     */
    List<Chat> chatList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        aCache = ACache.get(this);
        bindService();

        Bundle b = getIntent().getExtras();
        // A missing id defaults to 0 and a missing name to the title "用户".
        thatId = b.getInt("id", 0);
        name = b.getString("name", "用户");
        titleBarView.setText(name);

        // The loop has no break, so if several cached chats share this uid, the last one supplies
        // chatMessageList.
        chatList = (List<Chat>) aCache.getAsObject("chat_message_" + mApplication.getUserID());
        if (chatList == null) chatList = new ArrayList<Chat>();
        for (int i = 0; i < chatList.size(); i++) {
            if (thatId == (chatList.get(i).getUid())) {
                hasChat = true;
                chatMessageList = chatList.get(i).getChatMessageList();
            }
        }
        if (chatMessageList == null) {
            chatMessageList = new ArrayList<>();
        }


        // initChatMsgListView repeats the cache lookup above and builds the adapter; the lookup
        // here only gives chatMessageList its first value.
        doRegisterReceiver();
        initChatMsgListView();
    }

    //动态注册广播接收者
    private void doRegisterReceiver() {
        chatMessageReceiver = new ChatMessageReceiver();
        // Only broadcasts with this action are received. The receiver reads nothing from the
        // Intent, so what it shows is whatever ACache holds at that moment.
        IntentFilter filter = new IntentFilter("com.xch.servicecallback.content");
        registerReceiver(chatMessageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The service connection and the receiver are both released here, matching bindService and
        // registerReceiver in onCreate, so neither outlives the activity.
        super.onDestroy();
        //解绑服务
        unbindService(serviceConnection);
        unregisterReceiver(chatMessageReceiver);
    }

    /**
     * 绑定服务
     */
    private void bindService() {
        Intent bindIntent = new Intent(ConversationActivity.this, JWebSocketClientService.class);
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private ChatMessageReceiver chatMessageReceiver;

    //创建广播接受者，收到消息后刷新列表
    private class ChatMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initChatMsgListView();
        }
    }

    /**
     * Reloads the chat list and this partner's messages from the cache, sets a new adapter and
     * selects past the last index so the newest message is in view. send merges into the list
     * read here, so chats the service cached meanwhile are kept.
     */
    private void initChatMsgListView() {

        chatList = (List<Chat>) aCache.getAsObject("chat_message_" + mApplication.getUserID());
        if (chatList == null) chatList = new ArrayList<Chat>();
        for (int i = 0; i < chatList.size(); i++) {
            if (thatId == chatList.get(i).getUid()) {
                hasChat = true;
                chatMessageList = chatList.get(i).getChatMessageList();
            }
        }

        if (chatMessageList == null) {
            chatMessageList = new ArrayList<>();
        }

        adapter_chatMessage = new Adapter_ChatMessage(this, chatMessageList);
        lvListView.setAdapter(adapter_chatMessage);
        lvListView.setSelection(chatMessageList.size());
    }

    /**
     * 用于绑定活动和服务之间的关系
     */
    public JWebSocketClientService jWebSClientService;
    /**
     * binder, jWebSClientService and client stay null until onServiceConnected runs, which is why
     * send checks client before using it.
     */
    public JWebSocketClientService.JWebSocketClientBinder binder;
    JWebSocketClient client;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("MainActivity", "服务与活动成功绑定");
            binder = (JWebSocketClientService.JWebSocketClientBinder) service;
            jWebSClientService = binder.getService();
            // client is copied from the service's field only here, at the moment the connection is
            // made.
            client = jWebSClientService.client;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("MainActivity", "服务与活动成功断开");
        }
    };

    @OnClick(R.id.conver_send)
    private void send(View v) {

        String content = etConver.getText().toString().trim();
        // Blank or whitespace-only input sends nothing.
        if (content.length() <= 0) {
            return;
        }
        // Without an open client nothing is sent or stored, and a toast is shown instead.
        if (client != null && client.isOpen()) {
            try {
                // Payload fields: type "toUser", toPolice 0, the partner id as toUser and the
                // trimmed text as msg.
                JSONObject object = new JSONObject();
                object.put("type", "toUser");
                object.put("toPolice", 0);
                object.put("toUser", thatId);
                object.put("msg", etConver.getText().toString().trim());
                client.send(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The local copy is marked as sent by this user and already read. Its time string from
            // DateTimeUtil.getDateEN2() is what ConversationListActivity later cuts down to hours
            // and minutes.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setContent(content);
            chatMessage.setTime(DateTimeUtil.getDateEN2());
            chatMessage.setIsMeSend(1);
            chatMessage.setIsRead(1);
            // When the partner was found in the cache, chatMessageList is that Chat's own list, so
            // this add already changes chatList.
            chatMessageList.add(chatMessage);

            Chat chat = new Chat();
            chat.setUid(thatId);
            chat.setName(name);
            chat.setChatMessageList(chatMessageList);

            // Every cached Chat with this uid gets the updated messages. If none matches, the new
            // Chat is appended, so a first message creates the conversation entry.
            boolean found = false;
            for (int i = 0; i < chatList.size(); i++) {
                if (chat.getUid() == chatList.get(i).getUid()) {
                    chatList.get(i).setChatMessageList(chat.getChatMessageList());
                    found = true;
                }
            }
            if (!found) chatList.add(chat);

            // The whole list is saved under the per-user key before reloading, so
            // initChatMsgListView reads back what was just written.
            aCache.put("chat_message_" + mApplication.getUserID(), (Serializable) chatList);

            initChatMsgListView();
            // The input is cleared only after the message has been stored and the list rebuilt.
            etConver.setText("");
        } else {
            //连接已断开，请稍等或者重启应用
            CommonFuncUtil.getToast(this, "连接已断开，请稍等或重启App哟");
        }
    }
}
