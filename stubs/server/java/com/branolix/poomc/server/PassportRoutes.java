// Stand-in for the app server's passport, registration and password routes, which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;

public class PassportRoutes implements StubServer.Area {
    // PKCS#8 private key matching the app's public key (GlobalSet.APP_SECRET).
    static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDEwhZCYJ9gUUjQVWYpW9knCn+N5IVTOyYt/S85xzYlTTpbPfpK/7c7qAhFlIXJ7TSGO3RunbU2cJj6KaFjXX8Ddbvs7ygqMsM+QkYr9w+cJSqSspDiDvcV7qiSd/7ClOcY2jw8UkSBV+/d1N0Q2FAXOt2Jbd95YZ1lzam/hxhuDgEKiOvn2D3CTkVhXAYpbBgJQz69niz/nD+gc2RME7+9NxIctchiSOTEsmF3yHXRs6tPLSpDupobI7gbNfmQ7y5UcTuBbs7LlaxlntYvUtDhCv5f9QTNJLwPdN+eT9yn3HaquLs/gmundH8dYQ4zI/y6EquAjc7s74fsztJMTjMrAgMBAAECggEAAq5+23aQErDmGAH59PlY7v4jBNolGBi/TyQmgXod2oml40k6dZ+/WtU7iM4Pbr19J1T1dsheAMCPWHwU04QDutKqZw1PgSbJq260NyGYJnzcAx9qjmMfTFVuZULDlsrLJ2f/6u6qk7URBiv+jn/ktH3CCsqMW+hMPOfQ0U2WBuqlKNWvke+iVX27ASjDhoT3zXFrBcE2mrTDXpRt5ihqi8oq8MIe+zt8OIEm+tMltBUe8ygNUp/+9U17pTZUWF7d4/fFCILN4XUPl57d1SWTqCL+psJKF/I35TGXK46C3uC3ONxmNhr/nVm5MF5DzOMOMYiWUugTNSrkdiYxsjV+FQKBgQDzl3KDd19Gv2HviZZ0pUhJY01MVydfD3eh76j0ue4CXkgB3fq+eKNBkmYjG75YfTSUyjfRPeIFyRjgPhCj0+hDQZv6z/AzwjZ3RTBlBPHDiAq7b4X26ReN9klQINeUwxjsZltY4GkUpMdtydM4NxPOd3gAFfXY5X/AMzR4ID+fJwKBgQDOx+ipilF8wQkSv8nSsoWMqUT1nO2K7+CmvzRCXxU+U90K1mm3dlBPJbteIy/wUTvizutqRzX9YL5gO7vUcAu1FBf9a5EOMejzXZVd4hQlT5vu+6mFvlUHfY3yv8r8875tqyekMn8fsjx2KS7aVT1ZWAlD60Amf1hRM13jd+DOXQKBgQCGPtLXbTRO8y5wKu2GP4jFGTsCdY23L/kIf+InbUikeX1JuiJ0Ulv2yU4Mzz9p2SbfUUrNwEMOWTOicdIN171LQ59I7Mw+WixWMwVmxwDOd+0iO2YjG3blv/PLey4USCk2L3rsUlDXFbDq6q3Db2c1BFZYBcJF1MVBEXc7NNqbRQKBgQCepg5CFdeTad92PSOxvjpsw2ofL7mpAYZRKR4FVkJMQbe0GvGdSu8u6nopLcIYFZtm1u8T6XLo5hLqbqobwaOZ2MLXMnJme7CJF+ID1/Mw9TVkVD2qWW+Pgaso9jHdhX0zUz/k4MFcJjnxRoOmDAQ3yi3BqHrdjpLKKij83vriGQKBgDIQdCcC9nP2DGXgjOUCxXj8gcNJcsuEGU9eCMWld3rFgd2o5alqoKGWZ6AMhIJfIO7e7vHxm041OUsDFGlCb3Y77qnI/PKuC1vLt0Jsgl3Gj31/qlSTEGUPE5inaNmTdHajgBIVGQje8Soe6K0AwJD6nTfqkuLIXrPlJhYHI9tc";
    private static final String[] USER_FIELDS = {"id", "name", "username", "community", "community_id", "community_ids", "rules", "roles",
            "is_sign", "is_task", "is_talk_use", "is_enclosure", "is_tianmen", "force_password", "ispolice"};
    private final Random random = new Random();

    @Override
    public void register(StubServer s) {
        s.route("app.passport/systemInit", r -> new JSONObject().fluentPut("register", 1));
        s.route("app.passport/login", r -> login(s, r));
        s.route("Register/sendMsg", r -> {
            String phone = r.param("phone");
            s.table("sms_codes").removeIf(c -> java.util.Objects.equals(c.getString("phone"), phone));
            s.table("sms_codes").add(new JSONObject().fluentPut("phone", phone).fluentPut("code", String.format("%06d", random.nextInt(1000000))));
            return new JSONObject();
        });
        s.route("Register/searchCommunityPom", r -> {
            String pid = r.param("pid") == null ? "" : r.param("pid");
            JSONArray list = new JSONArray();
            for (JSONObject g : s.table("regions")) {
                if (pid.equals(g.getString("pid"))) list.add(new JSONObject().fluentPut("code", g.getString("code")).fluentPut("name", g.getString("name")));
            }
            return list;
        });
        s.route("Register/memberRegister", r -> {
            String phone = r.param("phone");
            JSONObject sms = s.find("sms_codes", "phone", phone);
            if (sms == null || !sms.getString("code").equals(r.param("code"))) throw new StubServer.Fail(0, "验证码错误");
            if (s.find("users", "username", phone) != null || s.find("users", "mobile", phone) != null) throw new StubServer.Fail(0, "该手机号已注册");
            s.table("sms_codes").remove(sms);
            JSONObject region = s.find("regions", "code", r.param("community_id"));
            JSONObject u = new JSONObject().fluentPut("id", s.nextId("users")).fluentPut("username", phone).fluentPut("password", r.param("password"))
                    .fluentPut("name", r.param("realname")).fluentPut("mobile", phone).fluentPut("community", region == null ? "" : region.getString("name"))
                    .fluentPut("community_id", r.intParam("community_id", 0)).fluentPut("community_ids", r.param("community_id"))
                    .fluentPut("rules", "").fluentPut("roles", "");
            for (String f : new String[]{"is_sign", "is_task", "is_talk_use", "is_enclosure", "is_tianmen", "force_password", "ispolice"}) u.put(f, 0);
            s.table("users").add(u);
            return new JSONObject();
        });
        s.route("app.member/updatePwd", r -> {
            JSONObject u = r.user();
            if (!u.getString("password").equals(r.param("old_password"))) throw new StubServer.Fail(0, "原密码错误");
            u.put("password", r.param("new_password"));
            return new JSONObject();
        });
    }

    private static Object login(StubServer s, Req r) {
        JSONObject cred;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            cred = JSON.parseObject(new String(c.doFinal(Base64.getMimeDecoder().decode(r.param("user"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new StubServer.Fail(0, "账号或密码错误");
        }
        String pwd = cred.getString("password");
        JSONObject u = s.find("users", "username", cred.getString("username"));
        if (u == null || pwd == null || !pwd.equals(u.getString("password"))) throw new StubServer.Fail(0, "账号或密码错误");
        String token = UUID.randomUUID().toString();
        s.table("tokens").add(new JSONObject().fluentPut("token", token).fluentPut("user_id", u.get("id")));
        u.put("registration_id", r.param("registrationID"));
        JSONObject user = new JSONObject();
        for (String f : USER_FIELDS) user.put(f, u.get(f));
        boolean strong = pwd.length() >= 8 && pwd.matches(".*[A-Za-z].*") && pwd.matches(".*\\d.*");
        return new JSONObject().fluentPut("token", token).fluentPut("user", user).fluentPut("group", u.getIntValue("group"))
                .fluentPut("role", u.getString("roles")).fluentPut("mobile", u.getString("mobile")).fluentPut("passwordStrong", strong ? 1 : 0);
    }
}
