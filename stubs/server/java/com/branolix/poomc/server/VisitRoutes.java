// Stand-in for the app server's visit (家访) routes, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Tables: visits (rows as DrugVisitListBean reads them; files under uploads/visits/), visit_types and questions
 * (the questionnaire). A finished visit (work_tag 2) closes its visit work (works.state 2).
 */
public class VisitRoutes implements StubServer.Area {

    @Override
    public void register(StubServer s) {
        s.route("app.member/visitsView", r -> {
            r.user();
            return new JSONObject().fluentPut("visits_type_list", s.table("visit_types")).fluentPut("formatted_list", s.table("questions"));
        });
        s.route("app.member/addVisits", r -> {
            JSONObject u = r.user();
            JSONObject v = new JSONObject().fluentPut("id", s.nextId("visits")).fluentPut("reg_id", u.get("id"))
                    .fluentPut("reg_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .fluentPut("community_work_id", r.intParam("work_id", 0)).fluentPut("drug_user_id", r.intParam("drug_user_id", 0))
                    .fluentPut("target", r.intParam("target", 0)).fluentPut("work_tag", r.intParam("work_tag", 1));
            for (String f : new String[]{"start_time", "end_time", "topic", "address", "visits_type", "remark", "formatted_content", "relation", "relation_name"}) {
                v.put(f, r.param(f) == null ? "" : r.param(f));
            }
            for (String f : new String[]{"photo1_url", "wav_url", "signature_url"}) {
                v.put(f, r.file(f) == null ? "" : s.store(r.file(f), "visits"));
            }
            s.table("visits").add(v);
            JSONObject work = s.find("works", "id", v.get("community_work_id"));
            if (work != null && work.getIntValue("type") == 2 && v.getIntValue("work_tag") == 2) work.put("state", 2);
            return new JSONObject().fluentPut("id", v.get("id"));
        });
        s.route("app.member/getVisitsLog", r -> {
            r.user();
            JSONArray log = new JSONArray();
            List<JSONObject> visits = s.table("visits");
            for (int i = visits.size() - 1; i >= 0; i--) {
                JSONObject v = visits.get(i);
                if (String.valueOf(v.get("drug_user_id")).equals(r.param("id"))) {
                    log.add(new JSONObject().fluentPut("visits_id", v.get("id")).fluentPut("topic", v.get("topic")).fluentPut("reg_time", v.get("reg_time")));
                }
            }
            return log;
        });
        s.route("app.member/visitsInfo", r -> {
            r.user();
            JSONObject v = s.find("visits", "id", r.param("id"));
            if (v == null) throw new StubServer.Fail(0, "家访记录不存在");
            return v;
        });
    }
}
