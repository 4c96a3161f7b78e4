/*
 * Stand-in backend area of the workbench (FrgWorkStage and its server menus) and of "my
 * microhall" (FrgWebView): the day's figures of the bound developer and group (code "2" when the
 * developer is not of that group): orders today and this month counted from the developer's sales
 * in statistics.json as 我的业绩 counts them, those still to be sent from the orders of
 * workbench.json, the scans being the user's own records in statistics.json, those that the scan
 * statistics count; the menus configured for the user's hall; the hall's SMS promotion setting;
 * the menu icons, each a solid circle of its colour drawn here as a PNG; and the portal pages that
 * the microhall and the external menus open (the portal login checks the signed parameters its
 * link carries and sends the browser on to the target).
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;

final class Workbench {
    private static final String ICONS = "/img/menu_";
    private static final String PORTAL = "/mashgo-portal/";

    private Workbench() {
    }

    static void register(BackendServer b) {
        b.uses("workbench.json");
        b.signed.put("/xmas-stats/summary", (p, u) -> {
            JSONObject developer = b.find("developers", "id", p.get("devId"));
            if (developer != null && !developer.getString("groupId").equals(p.get("groupId"))) {
                // FrgWorkStage shows the desc of a code "2" that comes as a success (rspCode 0000).
                JSONObject reply = BackendServer.code("2", "发展人不在您的线路中");
                reply.put("rspCode", "0000");
                return reply;
            }
            return summary(b, p.get("devId"), p.get("groupId"), Statistics.scans(b, u.getString("uid"), LocalDate.now(), "scans"));
        });
        b.signed.put("/xmas-user/menu/list", (p, u) -> {
            JSONArray menus = b.data.getJSONObject("workbench").getJSONObject("menus").getJSONArray(u.getString("departCode"));
            if (menus == null) return BackendServer.fail("本厅暂未配置菜单");
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("menus", menus);
            return reply;
        });
        b.signed.put("/xmas-user/hallConfig/sms", (p, u) -> {
            JSONObject config = b.data.getJSONObject("workbench").getJSONObject("hallSms").getJSONObject(u.getString("channelId"));
            if (config == null) {
                config = new JSONObject();
                config.put("support", false);
            }
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("smsPromotionConfig", config);
            return reply;
        });
        b.raw.put(ICONS, ex -> icon(b, ex));
        b.raw.put(PORTAL, ex -> portal(b, ex));
    }

    /** The developer's orders today and this month (all the devId's sales, as 我的业绩 counts them), those in the group still to be sent, and the scans given. */
    private static JSONObject summary(BackendServer b, String devId, String groupId, int scan) {
        int daily = 0, monthly = 0, undelivered = 0;
        for (JSONObject s : Statistics.sales(b, LocalDate.now().getDayOfMonth() - 1)) {
            if (!s.getString("devId").equals(devId)) continue;
            if (s.getIntValue("daysAgo") == 0) daily++;
            monthly++;
        }
        for (Object o : b.data.getJSONObject("workbench").getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            if (of(order, devId, groupId) && "inStore".equals(order.getString("state"))) undelivered++;
        }
        JSONObject reply = BackendServer.code("0", "成功");
        reply.put("daily", daily);
        reply.put("monthly", monthly);
        reply.put("undelivered", undelivered);
        reply.put("scan", scan);
        return reply;
    }

    private static boolean of(JSONObject row, String devId, String groupId) {
        return row.getString("devId").equals(devId) && row.getString("groupId").equals(groupId);
    }

    private static void icon(BackendServer b, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String color = null;
        synchronized (b) {
            if (path.endsWith(".png")) color = b.data.getJSONObject("workbench").getJSONObject("icons")
                    .getString(path.substring(ICONS.length(), path.length() - ".png".length()));
        }
        if (color == null) {
            BackendServer.send(ex, 404, "text/plain", "");
            return;
        }
        BackendServer.send(ex, 200, "image/png", BackendServer.png(64, Color.decode(color), true));
    }

    private static void portal(BackendServer b, HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().substring(PORTAL.length());
        String html;
        synchronized (b) {
            JSONObject pages = b.data.getJSONObject("workbench").getJSONObject("portal");
            if (page.startsWith("o2m/login.html")) {
                // MashgoLoginUtils appends the signed parameters as JSON to the login page's name.
                Map<String, String> p = JSON.parseObject(page.substring("o2m/login.html".length()),
                        new TypeReference<Map<String, String>>() {
                        });
                String target = p.get("target");
                if (b.signedUser(p) != null && target != null) {
                    ex.getResponseHeaders().set("Location", target);
                    ex.sendResponseHeaders(302, -1);
                    return;
                }
                html = null;
            } else if (page.equals("o2m/unifiedEnter")) {
                JSONObject user = b.find("users", "uid", BackendServer.parse(ex.getRequestURI().getRawQuery()).get("uid"));
                html = user == null ? null : pages.getString(page).replace("{channelName}", user.getString("channelName"));
            } else {
                html = pages.getString(page);
            }
        }
        BackendServer.send(ex, html == null ? 404 : 200, "text/html", html == null ? "" : html);
    }
}
