/*
 * Stand-in backend, SMS promotion (xmas-user/sms/*, sms.json): each user may send dailyLimit
 * messages a day; queryRemain answers what is left today, introduceGoods sends to the typed numbers
 * and the chosen history groups (a group counts its total) when they fit into it, counts them, and
 * keeps the typed numbers as a new history group; introduceGoodsHistory lists the user's groups,
 * newest first, and removeHistory deletes one.
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class Sms {
    private Sms() {
    }

    static void register(BackendServer b) {
        b.uses("sms.json");
        b.signed.put("/xmas-user/sms/queryRemain", (p, u) -> {
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("remain", remain(b, u));
            reply.put("total", sms(b).getIntValue("dailyLimit"));
            return reply;
        });
        b.signed.put("/xmas-user/sms/introduceGoods", (p, u) -> {
            List<String> numbers = split(p.get("receiverNumber"));
            int count = numbers.size();
            for (String number : numbers) {
                if (!number.matches("^1\\d{10}$")) return BackendServer.fail("存在非法手机号码：" + number);
            }
            for (String id : split(p.get("receiverHistory"))) {
                JSONObject group = group(b, u, id);
                if (group == null) return BackendServer.fail("发送记录不存在");
                count += group.getIntValue("total");
            }
            if (count == 0) return BackendServer.fail("收件人不能为空");
            if (count > remain(b, u)) return BackendServer.fail("超出今日可发送条数，今日还可发送" + remain(b, u) + "条");
            JSONObject sent = sms(b).getJSONObject("sent");
            sent.put(u.getString("uid"), today() + "/" + (used(b, u) + count));
            if (!numbers.isEmpty()) {
                JSONObject group = new JSONObject();
                group.put("id", "H" + System.nanoTime());
                group.put("name", numbers.get(0) + (numbers.size() > 1 ? "等" + numbers.size() + "人" : ""));
                group.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                group.put("total", numbers.size());
                group.put("brief", p.get("goodsName"));
                group.put("phoneNumbers", numbers);
                history(b, u).add(0, group);
            }
            return BackendServer.code("0", "发送成功");
        });
        b.signed.put("/xmas-user/sms/introduceGoodsHistory", (p, u) -> {
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("history", history(b, u));
            return reply;
        });
        b.signed.put("/xmas-user/sms/removeHistory", (p, u) -> {
            JSONObject group = group(b, u, p.get("historyId"));
            if (group == null) return BackendServer.fail("发送记录不存在");
            history(b, u).remove(group);
            return BackendServer.code("0", "删除成功");
        });
    }

    private static JSONObject sms(BackendServer b) {
        return b.data.getJSONObject("sms");
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** Messages sent today: sent[uid] is "yyyyMMdd/count". */
    private static int used(BackendServer b, JSONObject user) {
        String day = sms(b).getJSONObject("sent").getString(user.getString("uid"));
        return day != null && day.startsWith(today() + "/") ? Integer.parseInt(day.substring(9)) : 0;
    }

    private static int remain(BackendServer b, JSONObject user) {
        return Math.max(0, sms(b).getIntValue("dailyLimit") - used(b, user));
    }

    private static JSONArray history(BackendServer b, JSONObject user) {
        JSONObject all = sms(b).getJSONObject("history");
        if (!all.containsKey(user.getString("uid"))) all.put(user.getString("uid"), new JSONArray());
        return all.getJSONArray(user.getString("uid"));
    }

    private static JSONObject group(BackendServer b, JSONObject user, String id) {
        for (Object o : history(b, user)) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        for (String item : list == null ? new String[0] : list.split("、")) {
            if (!item.trim().isEmpty()) items.add(item.trim());
        }
        return items;
    }
}
