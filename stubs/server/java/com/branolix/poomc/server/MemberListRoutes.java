// Stand-in for the app server's member overview and member list routes, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Counts and lists over MemberRoutes' members of the worker's communities. */
public class MemberListRoutes implements StubServer.Area {
    // Overview type -> drug_user_status values counted under it.
    static final Map<String, List<Integer>> TYPES = Map.of("comm_drug", List.of(3), "comm_recovery", List.of(4),
            "expiration_return", List.of(10), "pause", List.of(11), "finish", List.of(12), "leave", List.of(13),
            "transfer_to_other_places", List.of(14), "outside", List.of(15), "uncontrol", List.of(16, 17));

    @Override
    public void register(StubServer s) {
        s.route("app.member/getAnalysisInfo", r -> {
            JSONObject u = r.user(), info = new JSONObject();
            int total = 0;
            for (String t : TYPES.keySet()) info.put(t, 0);
            for (JSONObject m : s.table("members")) {
                if (!MemberRoutes.mine(u, m)) continue;
                total++;
                for (Map.Entry<String, List<Integer>> t : TYPES.entrySet()) {
                    if (t.getValue().contains(m.getIntValue("drug_user_status"))) info.put(t.getKey(), info.getIntValue(t.getKey()) + 1);
                }
            }
            return info.fluentPut("total", total).fluentPut("community", u.getString("community"))
                    .fluentPut("update_time", System.currentTimeMillis() / 1000);
        });
        s.route("app.member/getNonCommunityUsers", r -> list(s, r, m -> m.getIntValue("is_community") == 0));
        s.route("app.member/getDrugerByType", r -> {
            List<Integer> st = TYPES.getOrDefault(String.valueOf(r.param("type")), List.of());
            return list(s, r, m -> st.contains(m.getIntValue("drug_user_status")));
        });
        s.route("app.member/allUsers", r -> list(s, r, m -> true));
        s.route("app.member/getAllDrugUsers", r -> list(s, r, m -> true));
    }

    /** The worker's members that pass the filter and the search, paged, each with count: its open works. */
    private static JSONObject list(StubServer s, Req r, Predicate<JSONObject> filter) {
        JSONObject u = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : s.table("members")) {
            if (!MemberRoutes.mine(u, m) || !filter.test(m) || !MemberRoutes.matches(m, r.param("search"))) continue;
            int open = 0;
            for (JSONObject w : s.table("works")) {
                if (w.getIntValue("drug_user_id") == m.getIntValue("drug_user_id") && MemberRoutes.todo(w)) open++;
            }
            rows.add(MemberRoutes.view(s, m).fluentPut("count", open));
        }
        return StubServer.pageOf(rows, r);
    }
}
