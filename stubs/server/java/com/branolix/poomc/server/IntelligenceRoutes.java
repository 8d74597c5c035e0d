// Part of the server replacement (stubs/server): intelligence computed from the members' recorded positions.
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tables: positions (drug_user_id, latitude, longitude, address, reg_time), areas (a community's polygons
 * "lng,lat;lng,lat;…" and centre) and key_places (point, radius in metres, photo). Warning types: 4 frequent places
 * (at least PLACE_VISITS positions within PLACE_M of the first), 5 key places (positions within a key place's radius),
 * 6 out of area (positions outside the member's community polygons). A gathering is GATHER_MEMBERS or more members
 * within GATHER_M of each other and GATHER_MIN minutes.
 */
public class IntelligenceRoutes implements StubServer.Area {
    static final double PLACE_M = 300, GATHER_M = 200;
    static final int PLACE_VISITS = 3, GATHER_MEMBERS = 3, GATHER_MIN = 30;

    @Override
    public void register(StubServer s) {
        s.route("Intelligence/getUser", r -> {
            JSONObject u = r.user();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : s.table("members")) {
                if (MemberRoutes.mine(u, m) && MemberRoutes.matches(m, r.param("value")) && !track(s, m, r).isEmpty()) list.add(MemberRoutes.view(s, m));
            }
            return page(list, r);
        });
        s.route("Intelligence/getUserAllPositions", r -> {
            JSONObject m = member(s, r, r.param("id"));
            return new JSONObject().fluentPut("user_address", points(track(s, m, r), m)).fluentPut("user_info", MemberRoutes.view(s, m));
        });
        s.route("Intelligence/getUserWarningInfo", r -> {
            JSONObject u = r.user();
            int type = r.intParam("type", 0);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : s.table("members")) {
                if (!MemberRoutes.mine(u, m) || !MemberRoutes.matches(m, r.param("search"))) continue;
                List<JSONObject> track = track(s, m, r);
                if (type == 4) {
                    for (List<JSONObject> c : places(track)) if (c.size() >= PLACE_VISITS) rows.add(row(s, m, c.get(0), last(c)).fluentPut("id", c.get(0).get("id")));
                } else if (type == 5) {
                    for (JSONObject k : s.table("key_places")) {
                        List<JSONObject> in = near(track, k);
                        if (!in.isEmpty()) rows.add(row(s, m, last(in), last(in)));
                    }
                } else if (type == 6) {
                    List<JSONObject> out = outside(s, m, track);
                    if (!out.isEmpty()) rows.add(row(s, m, last(out), last(out)));
                }
            }
            rows.sort((a, b) -> b.getString("reg_time").compareTo(a.getString("reg_time")));
            return page(rows, r);
        });
        // one frequent place of a member, by the id of its first position
        s.route("Intelligence/getDetailsWarningInfo", r -> {
            JSONObject a = s.find("positions", "id", r.param("id"));
            JSONObject m = member(s, r, a == null ? null : a.getString("drug_user_id"));
            for (List<JSONObject> c : places(track(s, m, null))) if (c.get(0) == a) return new JSONObject().fluentPut("warningDetails", points(c, m));
            return new JSONObject().fluentPut("warningDetails", new JSONArray());
        });
        s.route("Intelligence/getDetailsWarningInfonew", r -> {
            JSONObject m = member(s, r, r.param("id"));
            return new JSONObject().fluentPut("warningDetails", page(points(outside(s, m, track(s, m, null)), m), r))
                    .fluentPut("map", s.find("areas", "community_id", m.get("community_id")));
        });
        s.route("Intelligence/getDetailsImportInfo", r -> {
            JSONObject m = member(s, r, r.param("id"));
            List<JSONObject> track = track(s, m, r);
            JSONArray places = new JSONArray();
            String radius = "";
            for (JSONObject k : s.table("key_places")) {
                if (near(track, k).isEmpty()) continue;
                places.add(k);
                radius = k.getString("radius");
            }
            return new JSONObject().fluentPut("importData", places).fluentPut("warningDistinct", radius).fluentPut("warningDetails", points(track, m));
        });
        s.route("Intelligence/getGatherWarning", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (List<JSONObject> g : gatherings(s, r.user())) {
                JSONObject a = g.get(0);
                boolean named = false;
                for (JSONObject p : g) named |= MemberRoutes.matches(s.find("members", "drug_user_id", p.get("drug_user_id")), r.param("search"));
                if (named && inRange(a, r)) rows.add(new JSONObject().fluentPut("id", a.get("id")).fluentPut("num", g.size())
                        .fluentPut("address", a.get("address")).fluentPut("create_time", a.get("reg_time")));
            }
            rows.sort((a, b) -> b.getString("create_time").compareTo(a.getString("create_time")));
            return page(rows, r);
        });
        // one gathering, by the id of its first position: each member's position there
        s.route("Intelligence/getWarningMessage", r -> {
            JSONArray pts = new JSONArray();
            for (List<JSONObject> g : gatherings(s, r.user())) {
                if (!g.get(0).getString("id").equals(r.param("id"))) continue;
                for (JSONObject p : g) {
                    JSONObject m = s.find("members", "drug_user_id", p.get("drug_user_id"));
                    pts.add(point(p, m).fluentPut("drug_user_position", new JSONObject().fluentPut("drug_name", m.get("drug_name")).fluentPut("id_code", m.get("id_code"))));
                }
            }
            return pts;
        });
    }

    static JSONObject member(StubServer s, Req r, String id) {
        JSONObject m = s.find("members", "drug_user_id", id);
        if (m == null || !MemberRoutes.mine(r.user(), m)) throw new StubServer.Fail(0, "无此人员");
        return m;
    }

    /** The member's positions in the asked days (r null: all), oldest first. */
    static List<JSONObject> track(StubServer s, JSONObject m, Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : s.table("positions")) {
            if (p.getIntValue("drug_user_id") == m.getIntValue("drug_user_id") && (r == null || inRange(p, r))) list.add(p);
        }
        list.sort((a, b) -> a.getString("reg_time").compareTo(b.getString("reg_time")));
        return list;
    }

    static boolean inRange(JSONObject p, Req r) {
        String day = p.getString("reg_time").substring(0, 10), from = r.param("start_time"), to = r.param("end_time");
        return (from == null || from.isEmpty() || from.equals("null") || day.compareTo(from) >= 0)
                && (to == null || to.isEmpty() || to.equals("null") || day.compareTo(to) <= 0);
    }

    /** Positions grouped by place: each joins the first group whose first position is within PLACE_M. */
    static List<List<JSONObject>> places(List<JSONObject> track) {
        List<List<JSONObject>> groups = new ArrayList<>();
        next:
        for (JSONObject p : track) {
            for (List<JSONObject> g : groups) {
                if (metres(g.get(0), p) <= PLACE_M) {
                    g.add(p);
                    continue next;
                }
            }
            groups.add(new ArrayList<>(List.of(p)));
        }
        return groups;
    }

    static List<JSONObject> near(List<JSONObject> track, JSONObject place) {
        List<JSONObject> in = new ArrayList<>();
        for (JSONObject p : track) if (metres(p, place) <= place.getDoubleValue("radius")) in.add(p);
        return in;
    }

    static List<JSONObject> outside(StubServer s, JSONObject m, List<JSONObject> track) {
        JSONObject area = s.find("areas", "community_id", m.get("community_id"));
        List<JSONObject> out = new ArrayList<>();
        if (area == null) return out;
        for (JSONObject p : track) {
            boolean in = false;
            for (Object poly : area.getJSONArray("map_lng_lat")) in |= inside(String.valueOf(poly).split(";"), p.getDoubleValue("longitude"), p.getDoubleValue("latitude"));
            if (!in) out.add(p);
        }
        return out;
    }

    /** Ray casting over vertices "lng,lat". */
    static boolean inside(String[] poly, double x, double y) {
        boolean in = false;
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
            String[] a = poly[i].split(","), b = poly[j].split(",");
            double xi = Double.parseDouble(a[0]), yi = Double.parseDouble(a[1]), xj = Double.parseDouble(b[0]), yj = Double.parseDouble(b[1]);
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    /** Gatherings of the worker's members, each as its members' positions, the first one opening it. */
    static List<List<JSONObject>> gatherings(StubServer s, JSONObject u) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : s.table("positions")) {
            JSONObject m = s.find("members", "drug_user_id", p.get("drug_user_id"));
            if (m != null && MemberRoutes.mine(u, m)) all.add(p);
        }
        all.sort((a, b) -> a.getString("reg_time").compareTo(b.getString("reg_time")));
        Set<JSONObject> used = new HashSet<>();
        List<List<JSONObject>> found = new ArrayList<>();
        for (JSONObject p : all) {
            if (used.contains(p)) continue;
            Map<String, JSONObject> byMember = new LinkedHashMap<>();
            byMember.put(p.getString("drug_user_id"), p);
            for (JSONObject q : all) {
                if (!used.contains(q) && Math.abs(minutes(q) - minutes(p)) <= GATHER_MIN && metres(p, q) <= GATHER_M) byMember.putIfAbsent(q.getString("drug_user_id"), q);
            }
            if (byMember.size() < GATHER_MEMBERS) continue;
            List<JSONObject> g = new ArrayList<>(byMember.values());
            used.addAll(g);
            found.add(g);
        }
        return found;
    }

    static long minutes(JSONObject p) {
        return Timestamp.valueOf(p.getString("reg_time")).getTime() / 60000;
    }

    static double metres(JSONObject a, JSONObject b) {
        double lat = a.getDoubleValue("latitude");
        double dy = (lat - b.getDoubleValue("latitude")) * 111320, dx = (a.getDoubleValue("longitude") - b.getDoubleValue("longitude")) * 111320 * Math.cos(Math.toRadians(lat));
        return Math.hypot(dx, dy);
    }

    static JSONObject last(List<JSONObject> list) {
        return list.get(list.size() - 1);
    }

    /** A warning row: the member as DrugUserBean reads it, at position p, at time. */
    static JSONObject row(StubServer s, JSONObject m, JSONObject p, JSONObject time) {
        return MemberRoutes.view(s, m).fluentPut("latitude", p.get("latitude")).fluentPut("longitude", p.get("longitude"))
                .fluentPut("address", p.get("address")).fluentPut("reg_time", time.get("reg_time"));
    }

    /** A position as DynamicPoint reads it. */
    static JSONObject point(JSONObject p, JSONObject m) {
        return new JSONObject(new LinkedHashMap<>(p)).fluentPut("regtime", p.get("reg_time")).fluentPut("drug_name", m.get("drug_name"))
                .fluentPut("id_code", m.get("id_code")).fluentPut("live_address", m.get("live_address"));
    }

    static JSONArray points(List<JSONObject> list, JSONObject m) {
        JSONArray a = new JSONArray();
        for (JSONObject p : list) a.add(point(p, m));
        return a;
    }

    /** A page of rows by page and size (10 when not sent). */
    static JSONObject page(List<?> rows, Req r) {
        int page = Math.max(1, r.intParam("page", 1)), size = Math.max(1, r.intParam("size", 10));
        int from = Math.min(rows.size(), (page - 1) * size), to = Math.min(rows.size(), from + size);
        return new JSONObject().fluentPut("data", new ArrayList<>(rows.subList(from, to))).fluentPut("total", rows.size()).fluentPut("page", page);
    }
}
