// Stand-in for the app server's leave approval routes, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeaveRoutes implements StubServer.Area {
    private static final String[] TYPES = {"", "未审批", "已审批", "未通过"};

    @Override
    public void register(StubServer s) {
        // Open leaves (awaiting approval or approved and not yet ended) of the user's communities,
        // optionally of one member (leave_id = the member's user_id) or matching a name.
        s.route("app.member/getLeaveList", r -> {
            JSONObject u = r.user();
            String of = r.param("leave_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : s.table("leaves")) {
                JSONObject m = s.find("members", "drug_user_id", l.get("drug_user_id"));
                if (m == null || !MemberRoutes.mine(u, m) || l.getIntValue("close") == 1 || l.getIntValue("leave_type") > 2
                        || of != null && !of.equals(m.getString("user_id")) || !MemberRoutes.matches(m, r.param("search"))) continue;
                rows.add(view(l, m));
            }
            return StubServer.pageOf(rows, r);
        });
        s.route("app.member/getLeave", r -> {
            r.user();
            JSONObject l = leave(s, r.param("id"));
            // Seeded attachments name a picture beside the seed data: stored on first read, then served under /uploads/.
            for (int i = 0; i < l.getJSONArray("up_files").size(); i++) {
                JSONObject f = l.getJSONArray("up_files").getJSONObject(i);
                if (f.getString("doc_upname") != null) continue;
                Req.Upload u = new Req.Upload();
                u.fileName = f.getString("file");
                try (InputStream in = LeaveRoutes.class.getResourceAsStream("/" + u.fileName)) { u.bytes = in.readAllBytes(); }
                f.put("doc_upname", s.store(u, "leaves"));
            }
            return view(l, s.find("members", "drug_user_id", l.get("drug_user_id")));
        });
        s.route("app.member/checkLeave", r -> {
            JSONObject u = r.user(), l = leave(s, r.param("id"));
            if (l.getIntValue("leave_type") != 1) throw new StubServer.Fail(1014, "此业务已在其他终端完成");
            l.put("leave_type", "1".equals(r.param("is_success")) ? 2 : 3);
            l.put("approver_opinion", r.param("approver_opinion"));
            l.put("approver_id", u.get("id"));
            l.put("approve_time", now());
            return null;
        });
        // A JSON body (PUT): id, sick_time, sick_opinion.
        s.route("app.member/removeLeave", r -> {
            JSONObject u = r.user(), l = leave(s, r.param("id"));
            if (l.getIntValue("leave_type") != 2 || l.getIntValue("close") == 1) throw new StubServer.Fail(1014, "此业务已在其他终端完成");
            l.put("close", 1);
            l.put("sick_time", r.param("sick_time"));
            l.put("sick_opinion", r.param("sick_opinion"));
            l.put("sick_uid", u.get("id"));
            return null;
        });
    }

    private static JSONObject leave(StubServer s, String id) {
        JSONObject l = s.find("leaves", "id", id);
        if (l == null) throw new StubServer.Fail(0, "请假记录不存在");
        return l;
    }

    private static JSONObject view(JSONObject l, JSONObject m) {
        JSONObject v = (JSONObject) l.clone();
        v.put("leave_id", l.get("id"));
        v.put("leave_type_text", l.getIntValue("close") == 1 ? "已销假" : TYPES[l.getIntValue("leave_type")]);
        if (m != null) for (String f : new String[]{"drug_name", "avatar_url", "police_name"}) v.put(f, m.get(f));
        return v;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
