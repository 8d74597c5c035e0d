// Stand-in for the app server's member records and to-do work routes, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Tables: members (one row per followed person, keyed by drug_user_id) and works (to-do items: type 1 urine exam,
 * 2 visit; state 0 to do, 1 submitted, 2 passed, 3 not passed). Other areas may use view/simple/workRow.
 */
public class MemberRoutes implements StubServer.Area {
    static final Map<Integer, String> STATUS = Map.ofEntries(Map.entry(1, "社会面管控"), Map.entry(3, "社区戒毒"), Map.entry(4, "社区康复"),
            Map.entry(5, "强制隔离戒毒"), Map.entry(6, "死亡"), Map.entry(8, "自愿戒毒"), Map.entry(9, "戒毒药物维持治疗"),
            Map.entry(10, "期满回归"), Map.entry(11, "中止"), Map.entry(12, "终止"), Map.entry(13, "出国（境）"), Map.entry(14, "转移异地"), Map.entry(15, "管外"),
            Map.entry(16, "社区戒毒失联"), Map.entry(17, "社区康复失联"), Map.entry(18, "社区戒毒严重违反协议"), Map.entry(19, "社区康复严重违反协议"));
    static final String[] LEVEL = {"未评估", "高", "中", "低"};

    @Override
    public void register(StubServer s) {
        s.route("app.member/readUser", r -> {
            JSONObject m = s.find("members", "drug_user_id", r.param("id"));
            return m == null ? new JSONArray() : view(s, m);
        });
        s.route("app.member/getCommunityUsers", r -> {
            JSONObject u = r.user();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : s.table("members")) {
                if (m.getIntValue("is_community") == 1 && mine(u, m) && matches(m, r.param("search"))) list.add(view(s, m));
            }
            return StubServer.pageOf(list, r);
        });
        s.route("app.member/getWorkList", r -> {
            JSONObject u = r.user();
            int type = r.intParam("type", 1), userId = r.intParam("user_id", 0);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject w : s.table("works")) {
                JSONObject m = s.find("members", "drug_user_id", w.get("drug_user_id"));
                if (m == null || w.getIntValue("type") != type || w.getIntValue("temp") == 1 || !todo(w) || !mine(u, m) || !matches(m, r.param("search"))) continue;
                if (userId == 0 || m.getIntValue("user_id") == userId) list.add(workRow(s, w, m));
            }
            return StubServer.pageOf(list, r);
        });
    }

    /** Whether the member lies in one of the worker's communities (community_ids, else community_id). */
    public static boolean mine(JSONObject user, JSONObject m) {
        String ids = user.getString("community_ids");
        if (ids == null || ids.isEmpty()) ids = user.getString("community_id");
        return ids != null && Arrays.asList(ids.split(",")).contains(m.getString("community_id"));
    }

    static boolean matches(JSONObject m, String search) {
        return search == null || search.trim().isEmpty() || m.getString("drug_name").contains(search.trim());
    }

    /** To do: new or sent back (not passed). */
    public static boolean todo(JSONObject w) { return w.getIntValue("state") == 0 || w.getIntValue("state") == 3; }

    /** The member as DrugUserBean / CommuityUser read it: the row plus the texts, community, age and urine work state. */
    public static JSONObject view(StubServer s, JSONObject m) {
        JSONObject v = simple(s, m);
        for (Map.Entry<String, Object> e : m.entrySet()) v.putIfAbsent(e.getKey(), e.getValue());
        v.put("community", new JSONObject().fluentPut("name", v.getString("community_name")));
        v.put("sex_text", m.getIntValue("sex") == 1 ? "男" : "女");
        if (m.getString("birthday") != null) v.put("age", Period.between(LocalDate.parse(m.getString("birthday")), LocalDate.now()).getYears());
        // Urine work: 0 open to submit, 1 waiting for confirmation, 99 nothing to do.
        JSONObject urine = null;
        for (JSONObject w : s.table("works")) {
            if (w.getIntValue("type") == 1 && w.getIntValue("temp") == 0 && w.getIntValue("drug_user_id") == m.getIntValue("drug_user_id") && w.getIntValue("state") != 2) urine = w;
        }
        int tag = urine == null ? 99 : todo(urine) ? 0 : 1, id = urine == null ? 0 : urine.getIntValue("id");
        v.fluentPut("work_tag", tag).fluentPut("work_id", id).fluentPut("urine_id", id)
                .fluentPut("urine", new JSONObject().fluentPut("work_tag", tag).fluentPut("work_id", id));
        return v;
    }

    /** The member as DrugUserSimpleBean reads it. */
    public static JSONObject simple(StubServer s, JSONObject m) {
        JSONObject v = new JSONObject();
        for (String f : new String[]{"id", "drug_user_id", "drug_reg_id", "community_drug_reg_id", "drug_name", "avatar_url", "drug_user_status"}) v.put(f, m.get(f));
        JSONObject c = s.find("regions", "code", m.getString("community_id"));
        int level = m.getIntValue("drug_user_level");
        return v.fluentPut("community_name", c == null ? "" : c.getString("name"))
                .fluentPut("drug_user_status_text", STATUS.getOrDefault(m.getIntValue("drug_user_status"), ""))
                .fluentPut("drug_user_level_text", level >= 0 && level < LEVEL.length ? LEVEL[level] : "");
    }

    /** A work item as SignWorkListBean reads it: the work row, its member's names, work_time and days overdue. */
    public static JSONObject workRow(StubServer s, JSONObject w, JSONObject m) {
        JSONObject v = new JSONObject(new java.util.LinkedHashMap<>(w));
        String plan = w.getString("plan_time");
        return v.fluentPut("work_id", w.get("id")).fluentPut("drug_user_id", m.get("drug_user_id")).fluentPut("drug_name", m.get("drug_name"))
                .fluentPut("avatar_url", m.get("avatar_url")).fluentPut("police_name", m.get("police_name"))
                .fluentPut("secretary_name", m.get("secretary_name")).fluentPut("community_drug_reg_id", m.get("community_drug_reg_id"))
                .fluentPut("work_time", plan).fluentPut("drugUser", simple(s, m))
                .fluentPut("work_time_diff", plan == null ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(plan.substring(0, 10)), LocalDate.now()));
    }
}
