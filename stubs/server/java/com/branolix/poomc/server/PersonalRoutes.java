// Part of the server replacement (stubs/server): the worker's own profile and the app's releases.
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class PersonalRoutes implements StubServer.Area {
    @Override
    public void register(StubServer s) {
        s.route("app.member/getMemberInfo", r -> {
            JSONObject u = r.user();
            return new JSONObject().fluentPut("id", u.get("id")).fluentPut("name", u.get("name"))
                    .fluentPut("username", u.get("username")).fluentPut("community", u.get("community")).fluentPut("mobile", u.get("mobile"));
        });
        // the latest release (highest versionCode) and its apk
        s.route("download/version", r -> latest(s));
        s.route("download/poomc.apk", r -> ("apk " + latest(s).getString("versionName")).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject latest(StubServer s) {
        List<JSONObject> releases = s.table("releases");
        JSONObject latest = releases.get(0);
        for (JSONObject v : releases) if (v.getIntValue("versionCode") > latest.getIntValue("versionCode")) latest = v;
        return latest;
    }
}
