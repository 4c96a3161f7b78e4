/*
 * Stand-in backend, storefront decoration (xmas-ops/decorator/*): each user's microhall page
 * (decoration.json) with its banner list and modules. An editor's saveEditOption keeps a draft of
 * its module; savePlan puts the drafts of the modules it names into the page, which the next init,
 * showQuickLink and showGoods return, and keeps the page locked (msgAssistFlag "1") until the plan
 * is published publishMinutes later (nextPlanTime). Also serves the pictures the screens load under
 * /img/: a small PNG made in memory, one solid circle whose colour follows the file name.
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Decoration {
    private Decoration() {
    }

    static void register(BackendServer b) {
        b.uses("decoration.json");
        b.signed.put("/xmas-ops/decorator/init", (p, u) -> {
            JSONObject page = page(b, u);
            if (page == null) return BackendServer.fail("您还没有开通微厅");
            Long publishAt = page.getLong("publishAt");
            if (publishAt != null && System.currentTimeMillis() >= publishAt) page.remove("publishAt");
            boolean pending = page.containsKey("publishAt");
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("pageId", page.getString("pageId"));
            reply.put("pageType", page.getString("pageType"));
            reply.put("nextPlanTime", pending ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(page.getLong("publishAt"))) : "");
            reply.put("msgAssistFlag", pending ? "1" : "0");
            reply.put("bannerData", page.getJSONArray("bannerData"));
            JSONArray layout = new JSONArray();
            for (Object o : page.getJSONArray("pageLayout")) {
                JSONObject module = (JSONObject) o, row = new JSONObject();
                for (String k : new String[]{"moduleId", "moduleName", "moduleDef"}) row.put(k, module.get(k));
                layout.add(row);
            }
            reply.put("pageLayout", layout);
            return reply;
        });
        b.signed.put("/xmas-ops/decorator/showQuickLink", (p, u) -> {
            JSONObject module = module(b, u, p);
            if (module == null) return BackendServer.fail("版块不存在");
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("quickLinks", module.getJSONArray("quickLinks"));
            return reply;
        });
        b.signed.put("/xmas-ops/decorator/showGoods", (p, u) -> {
            JSONObject module = module(b, u, p);
            if (module == null) return BackendServer.fail("版块不存在");
            JSONArray floorGoods = new JSONArray();
            for (Object id : module.getJSONArray("goodsIds")) floorGoods.add(b.find("floorGoods", "goodsId", (String) id));
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("limitTypes", module.getString("limitTypes"));
            reply.put("floorGoods", floorGoods);
            return reply;
        });
        // The goods of the floor's types (comma list) that are not yet on it ("[a, b]").
        b.signed.put("/xmas-ops/decorator/addOtherGoods", (p, u) -> {
            List<String> types = Arrays.asList(String.valueOf(p.get("limitTypes")).split(","));
            List<String> taken = new ArrayList<>();
            for (String id : String.valueOf(p.get("goodsIds")).replaceAll("[\\[\\]]", "").split(",")) taken.add(id.trim());
            JSONArray floorGoods = new JSONArray();
            for (Object o : b.data.getJSONArray("floorGoods")) {
                JSONObject goods = (JSONObject) o;
                if (types.contains(goods.getString("goodsType")) && !taken.contains(goods.getString("goodsId"))) floorGoods.add(goods);
            }
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("floorGoods", floorGoods);
            return reply;
        });
        b.signed.put("/xmas-ops/decorator/saveEditOption", (p, u) -> {
            JSONObject module = module(b, u, p);
            if (module == null) return BackendServer.fail("版块不存在");
            module.put("draft", JSON.parseObject(p.get("editOption")));
            return BackendServer.code("0", "保存成功");
        });
        b.signed.put("/xmas-ops/decorator/savePlan", (p, u) -> {
            JSONObject page = page(b, u);
            if (page == null || !page.getString("pageId").equals(p.get("pageId"))) return BackendServer.fail("页面不存在");
            for (Object id : JSON.parseArray(p.get("moduleIds"))) {
                JSONObject module = find(page, (String) id);
                JSONObject draft = module == null ? null : (JSONObject) module.remove("draft");
                if (draft == null) continue;
                if (draft.containsKey("rollBanners")) page.put("bannerData", draft.getJSONArray("rollBanners"));
                if (draft.containsKey("quickLinks")) module.put("quickLinks", draft.getJSONArray("quickLinks"));
                if (draft.containsKey("wrapgoods")) {
                    List<JSONObject> goods = draft.getJSONArray("wrapgoods").toJavaList(JSONObject.class);
                    goods.sort((x, y) -> x.getIntValue("goodsIndex") - y.getIntValue("goodsIndex"));
                    JSONArray ids = new JSONArray();
                    for (JSONObject g : goods) ids.add(g.getString("goodsId"));
                    module.put("goodsIds", ids);
                }
            }
            page.put("publishAt", System.currentTimeMillis() + 60000L * b.data.getJSONObject("decoration").getIntValue("publishMinutes"));
            return BackendServer.code("0", "装修计划已保存");
        });
        b.raw.put("/img/", ex -> {
            byte[] png = png(ex.getRequestURI().getPath().hashCode());
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
        });
    }

    private static JSONObject page(BackendServer b, JSONObject user) {
        return b.data.getJSONObject("decoration").getJSONObject("pages").getJSONObject(user.getString("uid"));
    }

    /** The module of the user's page that the request names by pageId and moduleId, or null. */
    private static JSONObject module(BackendServer b, JSONObject user, java.util.Map<String, String> p) {
        JSONObject page = page(b, user);
        return page == null || !page.getString("pageId").equals(p.get("pageId")) ? null : find(page, p.get("moduleId"));
    }

    private static JSONObject find(JSONObject page, String moduleId) {
        for (Object o : page.getJSONArray("pageLayout")) {
            if (((JSONObject) o).getString("moduleId").equals(moduleId)) return (JSONObject) o;
        }
        return null;
    }

    /** A 48x48 PNG: a filled circle of a colour from seed on white. */
    static byte[] png(int seed) throws IOException {
        int size = 48, rgb = 0x404040 | (seed & 0xBFBFBF);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int dx = 2 * x + 1 - size, dy = 2 * y + 1 - size;
                int c = dx * dx + dy * dy <= 36 * 36 ? rgb : 0xFFFFFF;
                raw.write(c >> 16);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(d, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(d, "IDAT", idat.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(body);
        d.writeInt(body.length);
        d.writeBytes(type);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }
}
