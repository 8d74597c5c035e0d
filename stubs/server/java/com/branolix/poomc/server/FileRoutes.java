// Stand-in for the app server's member document and photo uploads, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileRoutes implements StubServer.Area {

    @Override
    public void register(StubServer s) {
        // The document types a member's files are filed under.
        s.route("app.member/getWordNames", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject t : s.table("word_names")) list.add(new JSONObject().fluentPut("id", t.get("id")).fluentPut("business_name", t.get("business_name")));
            return list;
        });
        // file1..file3 of one member and document type, served under /uploads/annexes/.
        s.route("app.member/addAnnexes", r -> {
            JSONObject user = r.user();
            if (s.find("word_names", "id", r.intParam("business_type_id", 0)) == null) throw new StubServer.Fail(0, "文书类型不存在");
            int stored = 0;
            for (String field : new String[]{"file1", "file2", "file3"}) {
                Req.Upload f = r.file(field);
                if (f == null) continue;
                s.table("annexes").add(new JSONObject().fluentPut("id", s.nextId("annexes")).fluentPut("drug_user_id", r.intParam("drug_user_id", 0))
                        .fluentPut("community_drug_reg_id", r.intParam("community_drug_reg_id", 0)).fluentPut("business_type_id", r.intParam("business_type_id", 0))
                        .fluentPut("doc_name", f.fileName).fluentPut("doc_upname", s.store(f, "annexes")).fluentPut("doc_size", f.bytes.length)
                        .fluentPut("up_userid", user.get("id")).fluentPut("create_time", now()));
                stored++;
            }
            if (stored == 0) throw new StubServer.Fail(0, "请至少上传一张照片");
            // A member keeps the newest three files of each type.
            List<JSONObject> same = new ArrayList<>();
            for (JSONObject a : s.table("annexes")) {
                if (a.getIntValue("drug_user_id") == r.intParam("drug_user_id", 0) && a.getIntValue("business_type_id") == r.intParam("business_type_id", 0)) same.add(a);
            }
            for (int i = 0; i < same.size() - 3; i++) s.table("annexes").remove(same.get(i));
            return new JSONObject();
        });
        s.route("app.member/addPhoto", r -> {
            JSONObject user = r.user();
            Req.Upload f = r.file("file");
            if (f == null) throw new StubServer.Fail(0, "请上传照片");
            s.table("photos").add(new JSONObject().fluentPut("id", s.nextId("photos")).fluentPut("user_id", user.get("id"))
                    .fluentPut("doc_name", f.fileName).fluentPut("url", s.store(f, "photos")).fluentPut("create_time", now()));
            return new JSONObject();
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
