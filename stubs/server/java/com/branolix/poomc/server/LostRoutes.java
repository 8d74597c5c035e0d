// Stand-in for the app server's routes of out-of-control persons, penalties and term expiry, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LostRoutes implements StubServer.Area {
    private static final String[] FORM = {"whether_relapse", "tnaddress", "punish_time", "control_department_id", "control_department_name",
            "force_type_bm", "decide_document", "remark", "decide_department", "isaids", "punish_type", "drug_rec_community_id",
            "is_remote", "remote", "drug_user_status", "community_id", "uid", "drug_user_id", "oid", "punish_type_id",
            "community_drug_reg_id", "punish_date", "execute_date", "end_date"};

    @Override
    public void register(StubServer s) {
        // Persons out of control (status 16 to 19) of the user's communities, by name.
        s.route("app.member/getOutList", r -> {
            JSONObject u = r.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : s.table("outs")) {
                JSONObject m = s.find("members", "drug_user_id", o.get("drug_user_id"));
                int st = m == null ? 0 : m.getIntValue("drug_user_status");
                if (st < 16 || st > 19 || !MemberRoutes.mine(u, m) || !MemberRoutes.matches(m, r.param("search"))) continue;
                rows.add(new JSONObject().fluentPut("id", o.get("id")).fluentPut("drug_user", MemberRoutes.simple(s, m)));
            }
            return StubServer.pageOf(rows, r);
        });
        s.route("app.member/getAllParam", r -> {
            r.user();
            return new JSONObject().fluentPut("departments", s.table("departments")).fluentPut("force_type", s.table("force_type"))
                    .fluentPut("punish_type", s.table("punish_type"));
        });
        s.route("app.member/saveDrug", r -> record(s, r, "吸毒失联处置"));
        s.route("app.member/saveRecovery", r -> record(s, r, "失联找回"));
        s.route("app.member/savePunishByPolice", r -> record(s, r, "违反协议处置"));
        // A person's records, newest first, under data.msg.
        s.route("app.member/outRecord", r -> {
            r.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : s.table("out_records")) if (o.getString("drug_user_id").equals(r.param("id"))) rows.add(o);
            Collections.reverse(rows);
            return new JSONObject().fluentPut("msg", StubServer.pageOf(rows, r).get("data"));
        });
        s.route("register/searchCommunity", r -> children(s, "regions", r.param("pid")));
        s.route("register/searchCommunityPolice", r -> children(s, "police_units", r.param("pid")));

        // Community terms at their end, waiting for the police's confirmation.
        s.route("app.sign/expireList", r -> {
            JSONObject u = r.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : s.table("expires")) {
                JSONObject m = s.find("members", "drug_user_id", e.get("drug_user_id"));
                if (m == null || e.getIntValue("state") != 0 || !MemberRoutes.mine(u, m) || !MemberRoutes.matches(m, r.param("search"))) continue;
                rows.add(MemberRoutes.simple(s, m).fluentPut("eid", e.get("id")));
            }
            return StubServer.pageOf(rows, r);
        });
        s.route("app.sign/expireShow", r -> {
            r.user();
            JSONObject e = s.find("expires", "id", r.param("id"));
            if (e == null) throw new StubServer.Fail(0, "记录不存在");
            return e;
        });
        // id is the community registration of the term; confirm 1 agrees, 0 refuses.
        s.route("app.sign/expireConfirm", r -> {
            JSONObject u = r.user();
            for (JSONObject e : s.table("expires")) {
                JSONObject m = s.find("members", "drug_user_id", e.get("drug_user_id"));
                if (e.getIntValue("state") != 0 || m == null || !m.getString("community_drug_reg_id").equals(r.param("id"))) continue;
                e.put("state", "1".equals(r.param("confirm")) ? 1 : 2);
                e.put("police_name", r.param("police_name"));
                e.put("decide_document", r.param("decide_document"));
                e.put("confirm_uid", u.get("id"));
                e.put("confirm_time", LeaveRoutes.now());
                return e;
            }
            throw new StubServer.Fail(1014, "此业务已在其他终端完成");
        });
    }

    /** Stores a disposal of the out-of-control record oid, with a reason told from the form; a status sent becomes the person's. */
    private static Object record(StubServer s, Req r, String what) {
        JSONObject u = r.user(), o = s.find("outs", "id", r.param("oid"));
        JSONObject m = o == null ? null : s.find("members", "drug_user_id", o.get("drug_user_id"));
        if (m == null) throw new StubServer.Fail(0, "人员不存在");
        JSONObject rec = new JSONObject().fluentPut("id", s.nextId("out_records"));
        for (String f : FORM) if (r.param(f) != null) rec.put(f, r.param(f));
        rec.put("drug_user_id", m.getString("drug_user_id"));
        String how;
        if (r.param("punish_type_id") != null) {
            JSONObject p = s.find("punish_type", "id", r.param("punish_type_id"));
            how = p == null ? "" : p.getString("punishname");
        } else {
            how = "31".equals(r.param("punish_type")) ? "强制隔离戒毒" : "社区戒毒";
        }
        rec.put("reason", what + "：" + how + "（" + r.param("decide_department") + "）");
        rec.put("create_time", LeaveRoutes.now());
        rec.put("create_uid", u.get("id"));
        s.table("out_records").add(rec);
        if (r.param("drug_user_status") != null && !r.param("drug_user_status").isEmpty()) m.put("drug_user_status", r.intParam("drug_user_status", 0));
        return null;
    }

    private static JSONArray children(StubServer s, String table, String pid) {
        JSONArray list = new JSONArray();
        for (JSONObject g : s.table(table)) {
            if (g.getString("pid").equals(pid == null ? "" : pid)) list.add(new JSONObject().fluentPut("code", g.get("code")).fluentPut("name", g.get("name")));
        }
        return list;
    }
}
