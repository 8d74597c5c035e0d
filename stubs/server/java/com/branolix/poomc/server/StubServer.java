// Stand-in for the app's HTTP server (index.php routes, /uploads/ files), which can't be had: an in-memory replacement (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {
    public interface Area { void register(StubServer s); }
    public interface Handler { Object handle(Req r) throws Exception; }
    public static class Fail extends RuntimeException {
        final int code;
        public Fail(int code, String msg) { super(msg); this.code = code; }
    }

    // One line per area.
    private static final Area[] AREAS = {
            new PassportRoutes(),
            new MemberRoutes(),
            new PersonalRoutes(),
            new LeaveRoutes(),
            new LostRoutes(),
            new FileRoutes(),
            new TaskRoutes(),
            new WorkRoutes(),
            new IntelligenceRoutes(),
            new VisitRoutes(),
            new ExamRoutes(),
            new SignRoutes(),
            new HairRoutes(),
            new HandoverRoutes(),
            new InstantRoutes(),
            new MemberListRoutes(),
    };

    private static StubServer shared;
    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private final Path uploads;
    private final ChatServer chat;

    private StubServer(int port) throws Exception {
        uploads = Files.createTempDirectory("poomc-uploads");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        http.createContext("/", this::serve);
        route("check", r -> "http");
        for (Area a : AREAS) a.register(this);
        reset();
        chat = new ChatServer(this, port == 0 ? 0 : port + 1);
        Thread t = new Thread(http::start); // a daemon starter makes the dispatcher a daemon, so tests' JVMs can end
        t.setDaemon(true);
        t.start();
        t.join();
    }

    public static synchronized StubServer shared() {
        try {
            if (shared == null) shared = new StubServer(0);
            return shared;
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    public static void main(String[] a) throws Exception {
        StubServer s = new StubServer(a.length > 0 ? Integer.parseInt(a[0]) : 8765);
        System.out.println("Stub server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    /** The chat websocket (GlobalSet.WS_URL), beside the HTTP port. */
    public String wsUrl() { return chat.url(); }

    public void route(String route, Handler h) { routes.put(route.toLowerCase(), h); }

    public synchronized void reset() {
        tables.clear();
        load("seed.json");
        for (Area a : AREAS) load("seed-" + a.getClass().getSimpleName().toLowerCase().replace("routes", "") + ".json");
    }

    private void load(String resource) {
        try (InputStream in = StubServer.class.getResourceAsStream("/" + resource)) {
            if (in == null) return;
            JSONObject seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (String t : seed.keySet()) {
                JSONArray rows = seed.getJSONArray(t);
                for (int i = 0; i < rows.size(); i++) table(t).add(rows.getJSONObject(i));
            }
        } catch (java.io.IOException e) { throw new RuntimeException(e); }
    }

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public JSONObject find(String table, String key, Object value) {
        for (JSONObject row : table(table)) if (String.valueOf(row.get(key)).equals(String.valueOf(value))) return row;
        return null;
    }

    public int nextId(String table) {
        int max = 0;
        for (JSONObject row : table(table)) max = Math.max(max, row.getIntValue("id"));
        return max + 1;
    }

    public String store(Req.Upload f, String folder) {
        String n = f.fileName == null ? "" : f.fileName;
        String name = (folder == null || folder.isEmpty() ? "" : folder + "/") + UUID.randomUUID().toString().replace("-", "")
                + (n.lastIndexOf('.') >= 0 ? n.substring(n.lastIndexOf('.')) : "");
        try {
            Path p = uploads.resolve(name);
            Files.createDirectories(p.getParent());
            Files.write(p, f.bytes);
        } catch (java.io.IOException e) { throw new RuntimeException(e); }
        return name;
    }

    public static JSONObject pageOf(List<?> rows, Req r) {
        int page = Math.max(1, r.intParam("page", 1)), size = Math.max(1, r.intParam("page_size", 10));
        int from = Math.min(rows.size(), (page - 1) * size), to = Math.min(rows.size(), from + size);
        return new JSONObject().fluentPut("data", new ArrayList<>(rows.subList(from, to))).fluentPut("total", rows.size()).fluentPut("page", page);
    }

    private void serve(HttpExchange x) throws java.io.IOException {
        try {
            String path = x.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("uploads/")) {
                Path p = uploads.resolve(path.substring(8)).normalize();
                if (!p.startsWith(uploads) || !Files.isRegularFile(p)) { send(x, 404, "text/plain", new byte[0]); return; }
                String type = URLConnection.guessContentTypeFromName(p.toString());
                send(x, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
                return;
            }
            Handler h = routes.get(path.replaceFirst("(?i)^index\\.php/", "").toLowerCase());
            if (h == null) { send(x, 404, "text/plain", new byte[0]); return; }
            JSONObject reply = new JSONObject();
            try {
                Req req = new Req(x, this);
                Object data;
                synchronized (this) { data = h.handle(req); }
                if (data instanceof byte[]) { send(x, 200, "application/octet-stream", (byte[]) data); return; }
                reply.fluentPut("code", 1).fluentPut("msg", "success").fluentPut("data", data == null ? new JSONObject() : data);
            } catch (Fail f) {
                reply.fluentPut("code", f.code).fluentPut("msg", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                reply.fluentPut("code", 0).fluentPut("msg", String.valueOf(e));
            }
            send(x, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws java.io.IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
    }
}
