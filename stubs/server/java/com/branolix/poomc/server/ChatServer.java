// Stand-in for the app server's chat websocket, which can't be had: relays each message to its user and keeps them (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

/**
 * A connection belongs to the user of its jwt-token header. {"type":"toUser","toUser":id,"msg":…} is stored in table
 * chat_messages and sent on to that user's connections as {"type":"toUser","fromUser","fromName","msg","time"};
 * what a user has not received yet is sent when the user connects.
 */
public class ChatServer extends WebSocketServer {
    private final StubServer s;
    private final CountDownLatch started = new CountDownLatch(1);

    ChatServer(StubServer s, int port) throws InterruptedException {
        super(new InetSocketAddress("127.0.0.1", port));
        this.s = s;
        setDaemon(true);
        setReuseAddr(true);
        start();
        started.await();
    }

    public String url() { return "ws://127.0.0.1:" + getPort() + "/"; }

    @Override
    public void onStart() { started.countDown(); }

    @Override
    public void onOpen(WebSocket c, ClientHandshake h) {
        synchronized (s) {
            JSONObject t = s.find("tokens", "token", h.getFieldValue("jwt-token"));
            if (t == null) { c.close(1008, "登录已过期"); return; }
            c.setAttachment(t.getIntValue("user_id"));
            for (JSONObject m : s.table("chat_messages")) {
                if (m.getIntValue("to_user") == t.getIntValue("user_id") && !m.getBooleanValue("delivered")) deliver(c, m);
            }
        }
    }

    @Override
    public void onMessage(WebSocket c, String text) {
        JSONObject in = JSON.parseObject(text);
        if (!"toUser".equals(in.getString("type"))) return;
        synchronized (s) {
            JSONObject m = new JSONObject().fluentPut("id", s.nextId("chat_messages")).fluentPut("from_user", c.getAttachment())
                    .fluentPut("to_user", in.getIntValue("toUser")).fluentPut("msg", in.getString("msg"))
                    .fluentPut("time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())).fluentPut("delivered", false);
            s.table("chat_messages").add(m);
            for (WebSocket o : getConnections()) {
                if (o.isOpen() && Integer.valueOf(m.getIntValue("to_user")).equals(o.getAttachment())) deliver(o, m);
            }
        }
    }

    private void deliver(WebSocket c, JSONObject m) {
        JSONObject from = s.find("users", "id", m.get("from_user"));
        c.send(new JSONObject().fluentPut("type", "toUser").fluentPut("fromUser", m.get("from_user"))
                .fluentPut("fromName", from == null ? "" : from.getString("name")).fluentPut("msg", m.get("msg"))
                .fluentPut("time", m.get("time")).toJSONString());
        m.put("delivered", true);
    }

    @Override
    public void onClose(WebSocket c, int code, String reason, boolean remote) { }

    @Override
    public void onError(WebSocket c, Exception e) { e.printStackTrace(); }
}
