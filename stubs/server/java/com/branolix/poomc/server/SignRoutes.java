// Stand-in for the app server's sign-in work routes, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Sign-in works are works rows of type 3: save stores the sign-in (state 1, to confirm), checkSign passes it (2) or sends it back (3). */
public class SignRoutes implements StubServer.Area {
    @Override
    public void register(StubServer s) {
        s.route("app.sign/getList", r -> {
            JSONObject u = r.user();
            boolean check = r.intParam("is_check", 0) == 1;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject w : s.table("works")) {
                JSONObject m = s.find("members", "drug_user_id", w.get("drug_user_id"));
                if (w.getIntValue("type") == 3 && w.getIntValue("temp") == 0 && (check ? w.getIntValue("state") == 1 : MemberRoutes.todo(w)) && m != null
                        && MemberRoutes.mine(u, m) && MemberRoutes.matches(m, r.param("search"))) {
                    list.add(MemberRoutes.workRow(s, w, m));
                }
            }
            return StubServer.pageOf(list, r);
        });
        s.route("app.sign/save", r -> {
            JSONObject w = ExamRoutes.work(s, r, r.param("community_work_id"), 3);
            if (!MemberRoutes.todo(w)) throw new StubServer.Fail(0, "该任务已签到");
            Req.Upload photo = r.file("photo"), video = r.file("video");
            if (photo == null) throw new StubServer.Fail(0, "请上传签到照片");
            for (String f : new String[]{"longitude", "latitude", "sign_address", "remark"}) w.put(f, r.param(f));
            return w.fluentPut("photo1_url", s.store(photo, "sign")).fluentPut("video_url", video == null ? "" : s.store(video, "sign"))
                    .fluentPut("state", 1).fluentPut("submit_user_id", r.user().get("id"))
                    .fluentPut("reality_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        });
        s.route("app.sign/details", r -> {
            JSONObject w = ExamRoutes.work(s, r, r.param("community_work_id"), 3);
            if (w.getString("reality_time") == null) throw new StubServer.Fail(0, "尚未签到");
            return MemberRoutes.workRow(s, w, s.find("members", "drug_user_id", w.get("drug_user_id")));
        });
        s.route("app.sign/checkSign", r -> {
            JSONObject w = ExamRoutes.work(s, r, r.param("community_work_id"), 3);
            if (w.getIntValue("state") != 1) throw new StubServer.Fail(0, "该签到已审核");
            return w.fluentPut("state", r.intParam("is_success", 0) == 1 ? 2 : 3).fluentPut("check_user_id", r.user().get("id"));
        });
    }
}
