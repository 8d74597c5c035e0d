// Stand-in for the app server's urine-exam and risk-assessment routes, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Urine exams live on their works row (type 1): saveUrine stores the result and files and moves it to
 * state 1 (to confirm); confirmUrine passes it (2) or sends it back to do again (3). Risk assessments
 * are the table assess (state 0 to check, 1 passed, 2 not passed); the member's danger_id names the one
 * waiting for its check.
 */
public class ExamRoutes implements StubServer.Area {
    static final String[] URINE_FIELDS = {"examination", "sign_time", "department_name", "department_username", "test_method",
            "remark", "longitude", "latitude", "address"};
    static final String[] ASSESS_FIELDS = {"drug_user_level", "grade_reason_text", "last_punish_start_time", "last_punish_end_time",
            "last_drug_start_time", "last_drug_end_time", "performance", "police_content", "community_content", "leader_content",
            "government_content", "content"};

    @Override
    public void register(StubServer s) {
        s.route("app.member/saveUrine", r -> {
            JSONObject w = work(s, r, r.param("work_id"), 1);
            if (!MemberRoutes.todo(w)) throw new StubServer.Fail(0, "该尿检已提交");
            for (String f : URINE_FIELDS) w.put(f, r.param(f));
            for (String f : new String[]{"photo1", "photo2", "video"}) {
                Req.Upload u = r.file(f);
                w.put(f + "_url", u == null ? "" : s.store(u, "urine"));
            }
            return w.fluentPut("state", 1).fluentPut("submit_user_id", r.user().get("id"))
                    .fluentPut("reality_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        });
        s.route("app.member/getUrineWork", r -> {
            JSONObject u = r.user();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject w : s.table("works")) {
                JSONObject m = s.find("members", "drug_user_id", w.get("drug_user_id"));
                if (w.getIntValue("type") == 1 && w.getIntValue("temp") == 0 && w.getIntValue("state") == 1 && m != null && MemberRoutes.mine(u, m) && MemberRoutes.matches(m, r.param("search"))) {
                    list.add(MemberRoutes.workRow(s, w, m));
                }
            }
            return StubServer.pageOf(list, r);
        });
        s.route("app.member/getUrineInfo", r -> {
            JSONObject w = work(s, r, r.param("id"), 1), v = MemberRoutes.workRow(s, w, s.find("members", "drug_user_id", w.get("drug_user_id")));
            v.putIfAbsent("sign_time", "");
            return v;
        });
        s.route("app.member/confirmUrine", r -> {
            JSONObject w = work(s, r, r.param("work_id"), 1);
            if (w.getIntValue("state") != 1) throw new StubServer.Fail(0, "该尿检已审核");
            return w.fluentPut("state", r.intParam("doctype", 0) == 1 ? 2 : 3).fluentPut("examination", r.intParam("examination", 0))
                    .fluentPut("check_user_id", r.user().get("id"));
        });
        s.route("app.member/addAssess", r -> {
            JSONObject m = member(s, r, r.param("drug_id"));
            if (m.getIntValue("danger_id") != 0) throw new StubServer.Fail(0, "风险评估待审核");
            JSONObject a = new JSONObject().fluentPut("id", s.nextId("assess")).fluentPut("drug_user_id", m.get("drug_user_id"))
                    .fluentPut("community_drug_reg_id", m.get("community_drug_reg_id")).fluentPut("state", 0);
            for (String f : ASSESS_FIELDS) a.put(f, r.param(f));
            JSONArray files = new JSONArray();
            Req.Upload u = r.file("file");
            if (u != null) files.add(new JSONObject().fluentPut("id", 1).fluentPut("doc_name", u.fileName).fluentPut("doc_upname", s.store(u, "assess")));
            s.table("assess").add(a.fluentPut("up_files", files));
            m.put("danger_id", a.get("id"));
            return a;
        });
        s.route("app.member/readAssess", r -> assess(s, r, r.param("id")));
        s.route("app.member/checkAssess", r -> {
            JSONObject a = assess(s, r, r.param("danger_assess_id"));
            if (a.getIntValue("state") != 0) throw new StubServer.Fail(0, "该评估已审核");
            boolean pass = r.intParam("is_success", 0) == 1;
            JSONObject m = s.find("members", "drug_user_id", a.get("drug_user_id"));
            m.put("danger_id", 0);
            if (pass) m.put("drug_user_level", a.getIntValue("drug_user_level"));
            return a.fluentPut("state", pass ? 1 : 2);
        });
    }

    /** The work of this type and id, of a member in the worker's communities. */
    static JSONObject work(StubServer s, Req r, String id, int type) {
        JSONObject w = s.find("works", "id", id);
        if (w == null || w.getIntValue("type") != type) throw new StubServer.Fail(0, "任务不存在");
        member(s, r, w.getString("drug_user_id"));
        return w;
    }

    static JSONObject member(StubServer s, Req r, String drugUserId) {
        JSONObject m = s.find("members", "drug_user_id", drugUserId);
        if (m == null || !MemberRoutes.mine(r.user(), m)) throw new StubServer.Fail(0, "人员不存在");
        return m;
    }

    static JSONObject assess(StubServer s, Req r, String id) {
        JSONObject a = s.find("assess", "id", id);
        if (a == null) throw new StubServer.Fail(0, "评估不存在");
        member(s, r, a.getString("drug_user_id"));
        return a;
    }
}
