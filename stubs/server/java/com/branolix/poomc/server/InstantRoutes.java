// Stand-in for the app server's instant (ad hoc) task routes, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Instant tasks are works rows with temp 1 (type 1 urine exam, 2 visit, 3 sign-in). They are done through the
 * regular submit routes (saveUrine, addVisits, app.sign/save) but stay out of the regular lists; checkup passes a submitted
 * one (state 2) or sends it back (3).
 */
public class InstantRoutes implements StubServer.Area {
    @Override
    public void register(StubServer s) {
        s.route("app.member/getTempList", r -> {
            JSONObject u = r.user();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject w : s.table("works")) {
                JSONObject m = s.find("members", "drug_user_id", w.get("drug_user_id"));
                if (w.getIntValue("temp") == 1 && w.getIntValue("type") == r.intParam("work_type", 0) && w.getIntValue("state") != 2
                        && m != null && MemberRoutes.mine(u, m)) list.add(view(s, w, m));
            }
            return StubServer.pageOf(list, r);
        });
        s.route("app.member/getTempView", r -> {
            JSONObject w = task(s, r);
            return view(s, w, s.find("members", "drug_user_id", w.get("drug_user_id")));
        });
        s.route("app.member/checkup", r -> {
            JSONObject w = task(s, r);
            if (w.getIntValue("state") != 1) throw new StubServer.Fail(0, "该任务已审核");
            if (r.param("examination") != null) w.put("examination", r.intParam("examination", 0));
            return w.fluentPut("state", r.intParam("is_pass", 0) == 1 ? 2 : 3).fluentPut("check_user_id", r.user().get("id"));
        });
    }

    /** The instant task named by work_id, of a member in the worker's communities. */
    static JSONObject task(StubServer s, Req r) {
        JSONObject w = s.find("works", "id", r.param("work_id"));
        JSONObject m = w == null ? null : s.find("members", "drug_user_id", w.get("drug_user_id"));
        if (m == null || w.getIntValue("temp") != 1 || !MemberRoutes.mine(r.user(), m)) throw new StubServer.Fail(0, "任务不存在");
        return w;
    }

    /** The task as InstantTask and SignConfirmBean read it: work_tag 0 to do, 1 to confirm. */
    static JSONObject view(StubServer s, JSONObject w, JSONObject m) {
        JSONObject v = MemberRoutes.workRow(s, w, m);
        v.putIfAbsent("sign_time", w.getString("reality_time") == null ? "" : w.getString("reality_time"));
        return v.fluentPut("work_tag", MemberRoutes.todo(w) ? 0 : 1).fluentPut("work_time_text", w.getString("plan_time"));
    }
}
