// Stand-in for the app server's task and comment routes, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TaskRoutes implements StubServer.Area {

    @Override
    public void register(StubServer s) {
        // The logged-in user's tasks, newest first.
        s.route("app.task/getTaskList", r -> {
            Object me = r.user().get("id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : s.table("tasks")) {
                if (!String.valueOf(me).equals(t.getString("user_id"))) continue;
                rows.add(new JSONObject().fluentPut("task_id", t.get("task_id")).fluentPut("task_title", t.get("task_title"))
                        .fluentPut("create_time", t.get("create_time")).fluentPut("status", t.get("status"))
                        .fluentPut("distribute", realname(s, t.get("distribute_id"))));
            }
            rows.sort(Comparator.comparing((JSONObject t) -> t.getString("create_time")).thenComparing(t -> t.getIntValue("task_id")).reversed());
            return StubServer.pageOf(rows, r);
        });
        // A task's comments, oldest first, each with its attachments (stored on first read, then served under /uploads/).
        s.route("app.task/getComments", r -> {
            r.user();
            int task = r.intParam("id", 0);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : s.table("comments")) {
                if (c.getIntValue("task_id") != task) continue;
                JSONArray files = new JSONArray();
                for (JSONObject f : s.table("comment_files")) {
                    if (f.getIntValue("comment_id") != c.getIntValue("id")) continue;
                    if (f.getString("doc_upname") == null) {
                        Req.Upload u = new Req.Upload();
                        u.fileName = f.getString("doc_name");
                        u.bytes = f.getString("content").getBytes(StandardCharsets.UTF_8);
                        f.put("doc_upname", s.store(u, "comments"));
                        f.put("doc_size", (u.bytes.length + 1023) / 1024); // KB
                    }
                    JSONObject out = (JSONObject) f.clone();
                    out.remove("content");
                    files.add(out);
                }
                rows.add(new JSONObject().fluentPut("id", c.get("id")).fluentPut("comment_detail", c.get("comment_detail"))
                        .fluentPut("create_time", c.get("create_time")).fluentPut("comment", realname(s, c.get("user_id"))).fluentPut("upFiles", files));
            }
            rows.sort(Comparator.comparing((JSONObject c) -> c.getString("create_time")));
            return StubServer.pageOf(rows, r);
        });
    }

    private static JSONObject realname(StubServer s, Object userId) {
        JSONObject u = s.find("users", "id", userId);
        return new JSONObject().fluentPut("realname", u == null ? "" : u.getString("name"));
    }
}
