// Stand-in for the app server's request reading (query, form, multipart, JSON body, jwt-token login): part of the replacement server.
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
    public static class Upload { public String field, fileName; public byte[] bytes; }

    private final HttpExchange x;
    private final StubServer server;
    private final Map<String, String> params = new HashMap<>();
    private final List<Upload> files = new ArrayList<>();
    private final String body;

    Req(HttpExchange x, StubServer server) throws java.io.IOException {
        this.x = x;
        this.server = server;
        byte[] raw = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        form(x.getRequestURI().getRawQuery());
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && b.find()) {
            multipart(raw, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
            body = "";
        } else {
            body = new String(raw, StandardCharsets.UTF_8);
            if (body.trim().startsWith("{")) {
                JSONObject o = JSON.parseObject(body);
                for (String k : o.keySet()) params.put(k, o.getString(k));
            } else form(body);
        }
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) params.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] b, byte[] delim) {
        int i = indexOf(b, delim, 0);
        while (i >= 0 && i + delim.length + 1 < b.length && b[i + delim.length] != '-') {
            int start = i + delim.length + 2, headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) return;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                Upload u = new Upload();
                u.field = name; u.fileName = fileName; u.bytes = value;
                files.add(u);
            } else if (name != null) params.put(name, new String(value, StandardCharsets.UTF_8));
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    public String param(String name) { return params.get(name); }

    public int intParam(String name, int def) {
        try { return Integer.parseInt(params.get(name).trim()); } catch (RuntimeException e) { return def; }
    }

    public Upload file(String field) {
        for (Upload u : files) if (field.equals(u.field)) return u;
        return null;
    }

    public String body() { return body; }

    public String header(String name) { return x.getRequestHeaders().getFirst(name); }

    public JSONObject user() {
        JSONObject t = server.find("tokens", "token", header("jwt-token"));
        JSONObject u = t == null ? null : server.find("users", "id", t.get("user_id"));
        if (u == null) throw new StubServer.Fail(1005, "登录已过期，请重新登录");
        return u;
    }
}
