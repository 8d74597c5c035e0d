// Stand-in for the app server's job-offer (就业帮扶) and message routes, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class WorkRoutes implements StubServer.Area {
    private static final String[] WORK_FIELDS = {"company_name", "work_type", "position_info", "salary", "requirement", "contact", "address", "end_time"};

    @Override
    public void register(StubServer s) {
        s.route("app.member/getWorksList", r -> {
            r.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject w : s.table("job_offers")) if (r.param("state") == null || r.param("state").equals(w.getString("state"))) rows.add(w);
            rows.sort(Comparator.comparingInt((JSONObject w) -> w.getIntValue("id")).reversed());
            return StubServer.pageOf(rows, r);
        });
        s.route("app.member/addWorksInfo", r -> {
            JSONObject w = new JSONObject().fluentPut("id", s.nextId("job_offers")).fluentPut("user_id", r.user().get("id"));
            for (String f : WORK_FIELDS) {
                if (r.param(f) == null || r.param(f).trim().isEmpty()) throw new StubServer.Fail(0, "请填写完信息");
                w.put(f, r.param(f));
            }
            w.fluentPut("works_number", r.intParam("works_number", 0)).fluentPut("state", 0)
                    .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.table("job_offers").add(w);
            return new JSONObject();
        });
        s.route("app.member/getWorkDetails", r -> {
            r.user();
            JSONObject w = s.find("job_offers", "id", r.param("id"));
            if (w == null) throw new StubServer.Fail(0, "职位不存在");
            return w;
        });
        // read: 0 unread, 1 read, 2 all.
        s.route("app.message/allMessage", r -> {
            Object uid = r.user().get("id");
            int read = r.intParam("read", 2);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : s.table("messages")) {
                if (Objects.equals(uid, m.get("user_id")) && (r.param("type") == null || r.param("type").equals(m.getString("type")))
                        && (read == 2 || read == m.getIntValue("is_read"))) rows.add(m);
            }
            rows.sort(Comparator.comparing((JSONObject m) -> m.getString("create_time")).reversed());
            return StubServer.pageOf(rows, r);
        });
        s.route("app.message/getMessage", r -> {
            JSONObject m = s.find("messages", "msg_id", r.param("id"));
            if (m == null || !Objects.equals(m.get("user_id"), r.user().get("id"))) throw new StubServer.Fail(0, "消息不存在");
            m.put("is_read", 1);
            return m;
        });
    }
}
