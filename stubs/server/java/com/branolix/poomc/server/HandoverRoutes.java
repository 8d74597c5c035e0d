// Stand-in for the app server's handover routes (a work account handed to a new person, then passed or rejected), which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Table handovers: member_id (a row of users) to the new person's details; status 1 to review, 2 passed, 9 rejected. */
public class HandoverRoutes implements StubServer.Area {

    @Override
    public void register(StubServer s) {
        s.route("app.member/getList", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject h : s.table("handovers")) if (h.getString("community_id").equals(r.param("community_id"))) list.add(0, view(s, h));
            return StubServer.pageOf(list, r);
        });
        s.route("app.member/searchMember", r -> {
            JSONObject u = s.find("users", "username", r.param("temp"));
            return u == null ? 0 : u.getIntValue("id");
        });
        s.route("app.member/addHandover", r -> {
            JSONObject u = s.find("users", "id", r.param("member_id"));
            if (u == null) throw new StubServer.Fail(0, "未找到该人员");
            if (s.find("users", "username", r.param("username")) != null) throw new StubServer.Fail(0, "该账号已存在");
            JSONObject h = new JSONObject().fluentPut("id", s.nextId("handovers")).fluentPut("member_id", u.get("id")).fluentPut("community_id", u.get("community_id"))
                    .fluentPut("status", 1).fluentPut("applicant", r.user().get("id"))
                    .fluentPut("handover_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            for (String f : new String[]{"username", "realname", "mobile_phone", "qq"}) h.put(f, r.param(f));
            s.table("handovers").add(h.fluentPut("sex", r.intParam("sex", 0)));
            return null;
        });
        s.route("app.member/getDetails", r -> view(s, handover(s, r)));
        // Passing hands the account over: its details become the new person's, the old ones are kept as old_*.
        s.route("app.member/toExamine", r -> {
            JSONObject h = handover(s, r), u = s.find("users", "id", h.get("member_id"));
            if (h.getIntValue("status") != 1) throw new StubServer.Fail(0, "该交接已审核");
            h.put("examiner", r.intParam("uid", 0));
            if (r.intParam("type", 0) == 2) {
                if (r.param("opinion") == null || r.param("opinion").trim().isEmpty()) throw new StubServer.Fail(0, "请填写理由");
                return h.fluentPut("status", 9).fluentPut("opinion", r.param("opinion"));
            }
            h.fluentPut("old_username", u.get("username")).fluentPut("old_realname", u.get("name")).fluentPut("old_sex", u.getIntValue("sex"))
                    .fluentPut("old_phone", u.get("mobile")).fluentPut("old_qq", u.get("qq")).fluentPut("status", 2);
            u.fluentPut("username", h.get("username")).fluentPut("name", h.get("realname")).fluentPut("sex", h.get("sex"))
                    .fluentPut("mobile", h.get("mobile_phone")).fluentPut("qq", h.get("qq"));
            return null;
        });
    }

    private static JSONObject handover(StubServer s, Req r) {
        JSONObject h = s.find("handovers", "id", r.param("id"));
        if (h == null) throw new StubServer.Fail(0, "未找到该交接");
        return h;
    }

    /** The handover as Handover reads it: the account as it is now (member), its role and community. */
    private static JSONObject view(StubServer s, JSONObject h) {
        JSONObject u = s.find("users", "id", h.get("member_id"));
        JSONObject v = new JSONObject(new java.util.LinkedHashMap<>(h)).fluentPut("handover_time_txt", h.get("handover_time"))
                .fluentPut("role", u.getIntValue("ispolice") == 1 ? "民警" : "社工").fluentPut("placeName", u.get("community"));
        return v.fluentPut("member", new JSONObject().fluentPut("username", u.get("username")).fluentPut("realname", u.get("name"))
                .fluentPut("sex", u.getIntValue("sex")).fluentPut("mobile_phone", u.get("mobile")).fluentPut("qq", u.get("qq")));
    }
}
