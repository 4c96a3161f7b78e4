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

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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
        b.raw.put("/img/", ex -> BackendServer.send(ex, 200, "image/png",
                BackendServer.png(48, new Color(0x404040 | (ex.getRequestURI().getPath().hashCode() & 0xBFBFBF)), true)));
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
}
