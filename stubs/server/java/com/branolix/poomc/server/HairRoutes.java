// Stand-in for the app server's hair-test routes (identify by ID card, bind sample codes, sample form, videos, results), which can't be had (stubs/server).
package com.branolix.poomc.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Table hair_works: one sample bag code bound to a member. status 0 bound, 1 form saved, 2 videos uploaded;
 * result_status 2 when the lab's result lines (results) are out, 3 once confirmed.
 */
public class HairRoutes implements StubServer.Area {
    private static final String[] FORM = {"hair_type", "sample_number", "take_member", "take_address", "take_time", "take_company", "remark"};

    @Override
    public void register(StubServer s) {
        // The ID card photo's code carries the ID number; the member is the worker's with that number.
        s.route("app.member/userDistinguish", r -> {
            JSONObject u = r.user(), m = s.find("members", "id_code", read(r.param("image_code")));
            return m == null || !MemberRoutes.mine(u, m) ? new JSONArray() : new JSONObject().fluentPut("drug_user_id", m.get("drug_user_id"));
        });
        s.route("app.member/userBinding", r -> {
            JSONObject m = s.find("members", "drug_user_id", r.param("drug_user_id"));
            String code = r.param("code");
            if (m == null) throw new StubServer.Fail(0, "未查询到该人员");
            if (code == null || code.isEmpty()) throw new StubServer.Fail(0, "未获取到二维码信息");
            if (s.find("hair_works", "code", code) != null) throw new StubServer.Fail(0, "该二维码已绑定");
            int id = s.nextId("hair_works");
            s.table("hair_works").add(new JSONObject().fluentPut("id", id).fluentPut("drug_user_id", m.get("drug_user_id")).fluentPut("code", code)
                    .fluentPut("status", 0).fluentPut("files", new JSONArray()).fluentPut("result_status", 0));
            return new JSONObject().fluentPut("hair_work_id", id);
        });
        s.route("app.member/saveTestInfo", r -> {
            JSONObject w = work(s, "id", r.param("id"));
            for (String f : FORM) w.put(f, r.param(f));
            w.put("status", 1);
            return null;
        });
        s.route("hair/qrCode", r -> {
            JSONObject w = s.find("hair_works", "code", r.param("code"));
            if (w == null) return new JSONArray();
            JSONObject m = s.find("members", "drug_user_id", w.get("drug_user_id"));
            if ("2".equals(r.param("type"))) {
                if (w.getIntValue("result_status") < 2) return new JSONObject().fluentPut("type", "1");
                JSONArray items = new JSONArray();
                items.add(item("样本编号", "code", w.getString("code"), 1));
                for (Object o : w.getJSONArray("results")) items.add(item(((JSONObject) o).getString("name"), "", ((JSONObject) o).getString("value"), 0));
                return new JSONObject().fluentPut("type", "2").fluentPut("status", w.get("result_status")).fluentPut("data", items)
                        .fluentPut("drug_user", MemberRoutes.simple(s, m));
            }
            JSONObject info = MemberRoutes.simple(s, m);
            for (String f : FORM) info.put(f, w.get(f));
            info.fluentPut("id", w.get("id")).fluentPut("status", w.get("status"));
            return new JSONObject().fluentPut("type", "1").fluentPut("data", info).fluentPut("files", w.get("files"));
        });
        s.route("api/upload/add", r -> {
            Req.Upload f = r.file("file");
            if (f == null) throw new StubServer.Fail(0, "请选择文件");
            String n = f.fileName == null ? "" : f.fileName;
            return new JSONObject().fluentPut("doc_name", n).fluentPut("doc_upname", s.store(f, "upload")).fluentPut("doc_size", f.bytes.length)
                    .fluentPut("doc_extend", n.substring(n.lastIndexOf('.') + 1));
        });
        s.route("app.member/hairFileUpload", r -> {
            JSONObject w = work(s, "id", r.param("id"));
            if (!w.getString("drug_user_id").equals(r.param("drug_user_id"))) throw new StubServer.Fail(0, "人员与样本不符");
            w.getJSONArray("files").add(JSON.parseObject(r.param("file")));
            w.put("status", 2);
            return null;
        });
        s.route("hair/detectionHair", r -> {
            JSONObject w = work(s, "code", r.param("code"));
            if (w.getIntValue("result_status") != 2) throw new StubServer.Fail(0, "该结果已确认");
            w.put("result_status", 3);
            return null;
        });
    }

    private static JSONObject work(StubServer s, String key, String value) {
        JSONObject w = s.find("hair_works", key, value);
        if (w == null) throw new StubServer.Fail(0, "未获取到相关信息");
        return w;
    }

    private static JSONObject item(String name, String key, String value, int post) {
        return new JSONObject().fluentPut("name", name).fluentPut("key", key).fluentPut("value", value).fluentPut("view", 1).fluentPut("post", post);
    }

    /** The text of the QR code in the Base64 image, or null. */
    private static String read(String base64) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
            int w = img.getWidth(), h = img.getHeight();
            RGBLuminanceSource src = new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w));
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
