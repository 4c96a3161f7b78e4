/*
 * Stand-in backend, promotions and goods (goods.json): xmas-ops/activity/all lists the promotions
 * published in the user's province (provinces: comma list, blank for all), and xmas-user/goods/query
 * sorts the catalogue by category code (100000 number cards, 200000 phones, 300000 data cards) into
 * promoted and common goods. The pages the promotions (actUrl) and goods (detail) name under /web/
 * are served, plain HTML of the record's name, picture and copy or price.
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;

final class Goods {
    private Goods() {
    }

    static void register(BackendServer b) {
        b.uses("goods.json");
        b.signed.put("/xmas-ops/activity/all", (p, u) -> {
            JSONArray activities = new JSONArray();
            for (Object o : b.data.getJSONArray("promotions")) {
                String provinces = ((JSONObject) o).getString("provinces");
                if (provinces.isEmpty() || Arrays.asList(provinces.split(",")).contains(u.getString("provinceCode"))) activities.add(o);
            }
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("activities", activities);
            return reply;
        });
        b.signed.put("/xmas-user/goods/query", (p, u) -> {
            JSONObject goodsList = new JSONObject();
            for (String category : new String[]{"100000", "200000", "300000"}) {
                JSONObject lists = new JSONObject();
                lists.put("promotion", new JSONArray());
                lists.put("common", new JSONArray());
                goodsList.put(category, lists);
            }
            for (Object o : b.data.getJSONArray("goods")) {
                JSONObject goods = (JSONObject) o, row = new JSONObject();
                for (String k : new String[]{"name", "price", "time", "photo", "detail"}) row.put(k, goods.get(k));
                goodsList.getJSONObject(goods.getString("category"))
                        .getJSONArray(goods.getBooleanValue("promotion") ? "promotion" : "common").add(row);
            }
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("goodsList", goodsList);
            return reply;
        });
        b.raw.put("/web/act-", ex -> page(b, ex, "promotions", "actUrl", "actName", "imgUrl", "shareCopy"));
        b.raw.put("/web/goods-", ex -> page(b, ex, "goods", "detail", "name", "photo", "price"));
    }

    /** The page of the record of the list whose address (key url) is the request's: its name, picture and text. */
    private static void page(BackendServer b, HttpExchange ex, String list, String url, String name, String img, String text) throws IOException {
        JSONObject r;
        synchronized (b) {
            r = b.find(list, url, BackendServer.ADDRESS + ex.getRequestURI().getPath());
        }
        String html = r == null ? null : String.format("<html><head><meta charset=\"utf-8\"><title>%1$s</title></head><body><h1>%1$s</h1>"
                + "<img src=\"%2$s\"><p>%3$s</p></body></html>", r.getString(name), r.getString(img), r.getString(text));
        BackendServer.send(ex, html == null ? 404 : 200, "text/html", html == null ? "" : html);
    }
}
