/*
 * Keeps the chat connection open for as long as the service lives. onCreate opens the socket with
 * the stored token, and each incoming text is moved to the main thread and handled by receive.
 * receive files the message into the cached conversation list, broadcasts a refresh, and raises a
 * notification unless that conversation is the resumed activity, which the lifecycle watcher
 * tracks. Bound screens reach client through the binder.
 */
package com.branolix.poomc.im;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.Chat;
import com.branolix.poomc.bean.ChatMessage;
import com.branolix.poomc.ui.activity.ConversationActivity;
import com.branolix.poomc.ui.activity.ConversationListActivity;
import com.branolix.poomc.util.ACache;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the logged-in user's chat socket. A message that arrives is added to the chat cache
 * ("chat_message_" + user id) and announced to open screens; unless its conversation is on
 * screen, a notification opens ConversationListActivity, which forwards to it.
 */
public class JWebSocketClientService extends Service {
    /**
     * Public so a bound screen can use the socket; it is null until onCreate runs.
     */
    public JWebSocketClient client;
    private final JWebSocketClientBinder binder = new JWebSocketClientBinder();
    /**
     * onMessage runs on the socket's own thread, while receive touches the cache, the resumed
     * activity and notifications. Posting here runs those steps one message at a time on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The foreground activity, or null. The watcher writes it on the main thread, which is also
     * where receive reads it.
     */
    private Activity resumed;

    /**
     * Returns the service object itself, so binding works only within the app's own process.
     */
    public class JWebSocketClientBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }

    private final Application.ActivityLifecycleCallbacks watcher = new Application.ActivityLifecycleCallbacks() {
        public void onActivityResumed(Activity a) { resumed = a; }
        // Clears only when the paused activity is the one recorded, so an unrelated pause cannot
        // wipe a newer entry.
        public void onActivityPaused(Activity a) { if (resumed == a) resumed = null; }
        public void onActivityCreated(Activity a, Bundle b) { }
        public void onActivityStarted(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        public void onActivityDestroyed(Activity a) { }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // An activity already resumed when the service starts is not seen until its next resume,
        // so messages until then count as not on screen.
        getApplication().registerActivityLifecycleCallbacks(watcher);
        String token = ((PoomcApplication) getApplication()).getToken();
        // A missing token is sent as an empty jwt-token header rather than left out.
        client = new JWebSocketClient(URI.create(GlobalSet.WS_URL), Collections.singletonMap("jwt-token", token == null ? "" : token)) {
            @Override
            public void onMessage(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        receive(JSON.parseObject(message));
                    }
                });
            }
        };
        // connect returns at once and opens the socket in the background, so sending through
        // client works only once the connection is open.
        client.connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The watcher is removed before the socket closes, so no more resumed-activity updates
        // reach a service that is being destroyed.
        getApplication().unregisterActivityLifecycleCallbacks(watcher);
        client.close();
        super.onDestroy();
    }

    private void receive(JSONObject json) {
        // getIntValue gives 0 when fromUser is absent, so such a message is filed under uid 0.
        int from = json.getIntValue("fromUser");
        String name = json.getString("fromName");
        // The conversation counts as on screen only when the resumed activity is a
        // ConversationActivity whose "id" extra equals the sender. If the chat with user 7 is
        // open, a message from 7 gives true, while one from 9 gives false and a notification.
        boolean open = resumed instanceof ConversationActivity && resumed.getIntent().getIntExtra("id", 0) == from;
        ChatMessage message = new ChatMessage();
        message.setContent(json.getString("msg"));
        message.setTime(json.getString("time"));
        // Read status follows the same test, so a message seen as it arrives is stored as already
        // read.
        message.setIsRead(open ? 1 : 0);

        ACache cache = ACache.get(this);
        // The key includes the logged-in user's id, so each account keeps its own conversations;
        // user 15 uses chat_message_15.
        String key = "chat_message_" + ((PoomcApplication) getApplication()).getUserID();
        List<Chat> chats = (List<Chat>) cache.getAsObject(key);
        // A null result, as for a user with no cache yet, starts an empty list.
        if (chats == null) chats = new ArrayList<Chat>();
        Chat chat = null;
        // The loop does not stop at the first match, so if two entries share a uid the last one
        // gets the message.
        for (Chat c : chats) if (c.getUid() == from) chat = c;
        if (chat == null) {
            chat = new Chat();
            chat.setUid(from);
            chat.setChatMessageList(new ArrayList<ChatMessage>());
            // The new conversation is added to the list before the put below, so it is saved with
            // its first message.
            chats.add(chat);
        }
        // The name is overwritten by every message, so the latest fromName is the one stored.
        chat.setName(name);
        chat.getChatMessageList().add(message);
        // The whole list is written back under the same key. The cast is needed because List
        // itself is not declared Serializable; the ArrayList and the beans inside are.
        cache.put(key, (Serializable) chats);
        // The broadcast carries only its action. The put above comes first, so anything reacting
        // to it finds the new message already cached.
        sendBroadcast(new Intent("com.xch.servicecallback.content"));
        if (!open) notify(from, name, message.getContent());
    }

    private void notify(int from, String name, String text) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from Android O on. Creating "chat" again for each message is
        // harmless, because an existing channel keeps its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("chat", "聊天", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(this, "chat");
        } else {
            builder = new Notification.Builder(this);
        }
        // The sender id and name travel with the intent so ConversationListActivity can forward to
        // that conversation. SINGLE_TOP hands an already-open list the intent instead of starting
        // a second copy.
        Intent intent = new Intent(this, ConversationListActivity.class).putExtra("from_notification", 1).putExtra("id", from)
                .putExtra("name", name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The sender id is the PendingIntent request code, so each sender gets its own intent, and
        // FLAG_UPDATE_CURRENT refreshes its extras when that sender writes again.
        builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(name).setContentText(text).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, from, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The sender id is also the notification id, so a new message from the same user replaces
        // that user's notification, while different senders stack.
        nm.notify(from, builder.build());
    }
}
