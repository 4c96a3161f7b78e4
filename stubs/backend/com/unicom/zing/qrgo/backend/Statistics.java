/*
 * Stand-in backend, statistics area: sales reports (today and this month, of a developer or of a
 * hall, with the month's daily order counts), the developers' ranking of a department by goods
 * type, and the QR-scan statistics of a staff member and of a leader's group. Data:
 * statistics.json; each sale and scan record is dated relative to today (daysAgo, monthsAgo), so
 * the reports follow the calendar.
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Statistics {
    private Statistics() {
    }

    static void register(BackendServer b) {
        b.uses("statistics.json");
        b.signed.put("/xmas-stats/order-report/today", (p, u) -> report(b, p, u, 0, false));
        b.signed.put("/xmas-stats/order-report/currentMonth", (p, u) -> report(b, p, u, LocalDate.now().getDayOfMonth() - 1, true));
        // The department's developers by their orders this month, of one goods type ("" for all).
        b.signed.put("/xmas-stats/order-report/individualRanking", (p, u) -> {
            String code = p.get("goodsNumber") == null ? "" : p.get("goodsNumber");
            String type = b.data.getJSONObject("goodsNumbers").getString(code);
            Map<String, int[]> byDev = new LinkedHashMap<>();
            for (JSONObject s : sales(b, LocalDate.now().getDayOfMonth() - 1)) {
                if (!s.getString("departCode").equals(p.get("departCode")) || !code.isEmpty() && !s.getString("goodsType").equals(type)) continue;
                int[] sum = byDev.computeIfAbsent(s.getString("devId"), k -> new int[2]);
                sum[0]++;
                sum[1] += s.getIntValue("money");
            }
            JSONArray detail = new JSONArray();
            for (Map.Entry<String, int[]> e : byDev.entrySet()) {
                JSONObject dev = b.find("developers", "id", e.getKey());
                JSONObject row = new JSONObject();
                row.put("devId", e.getKey());
                row.put("devName", dev == null ? e.getKey() : dev.getString("name"));
                row.put("orderAmount", "" + e.getValue()[0]);
                row.put("orderMoney", "" + e.getValue()[1]);
                detail.add(row);
            }
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("detail", detail);
            return reply;
        });
        b.signed.put("/xmas-stats/pv/qrscan/staff", (p, u) -> staff(b, u.getString("uid")));
        b.signed.put("/xmas-stats/pv/qrscan/group/staff", (p, u) -> {
            JSONObject staff = b.find("scanStaff", "uid", p.get("suid"));
            return staff == null || !staff.getString("groupId").equals(group(b, u)) ? BackendServer.fail("不是本组成员") : staff(b, staff.getString("uid"));
        });
        // The group's scans and orders of each day this month, and its scans on that day last month.
        b.signed.put("/xmas-stats/pv/qrscan/group", (p, u) -> {
            List<String> members = members(b, group(b, u));
            JSONArray detail = new JSONArray();
            int total = 0;
            LocalDate today = LocalDate.now();
            for (int day = 1; day <= today.getDayOfMonth(); day++) {
                LocalDate date = today.withDayOfMonth(day);
                int scans = 0, orders = 0;
                for (String uid : members) {
                    scans += scans(b, uid, date, "scans");
                    orders += scans(b, uid, date, "orders");
                }
                int lastMonth = 0;
                for (String uid : members) lastMonth += scans(b, uid, date.minusMonths(1), "scans");
                total += scans;
                detail.add(Arrays.asList("" + day, "" + scans, "" + orders, "" + lastMonth));
            }
            return scanReply(detail, total);
        });
        // Each member of the group: [uid, name, scans today, scans this month].
        b.signed.put("/xmas-stats/pv/qrscan/group/detail", (p, u) -> {
            JSONArray detail = new JSONArray();
            LocalDate today = LocalDate.now();
            for (String uid : members(b, group(b, u))) {
                int month = 0;
                for (int day = 1; day <= today.getDayOfMonth(); day++) month += scans(b, uid, today.withDayOfMonth(day), "scans");
                detail.add(Arrays.asList(uid, b.find("scanStaff", "uid", uid).getString("devName"), "" + scans(b, uid, today, "scans"), "" + month));
            }
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("detail", detail);
            return reply;
        });
    }

    /**
     * Orders of the last `days` days and today: a hall's (qryTag "1", or a department named) by
     * group, in the department named or else the signed-in user's own, else a developer's; with
     * `daily`, the orders of each day of the month.
     * A developer's are all the sales of the devId, as the ranking counts them: a ranking row opens
     * them with the viewer's groupId (PersonMonthStatisticFragment), not the developer's.
     */
    private static JSONObject report(BackendServer b, Map<String, String> p, JSONObject u, int days, boolean daily) {
        boolean hall = "1".equals(p.get("qryTag")) || p.get("departCode") != null;
        String depart = p.get("departCode") == null ? u.getString("departCode") : p.get("departCode");
        Predicate<JSONObject> mine = s -> hall ? s.getString("groupId").equals(p.get("groupId"))
                && s.getString("departCode").equals(depart) : s.getString("devId").equals(p.get("devId"));
        Map<String, int[]> byType = new LinkedHashMap<>();
        int[] perDay = new int[days + 1];
        int amount = 0, money = 0;
        for (JSONObject s : sales(b, days)) {
            if (!mine.test(s)) continue;
            int[] sum = byType.computeIfAbsent(s.getString("goodsType"), k -> new int[2]);
            sum[0]++;
            sum[1] += s.getIntValue("money");
            amount++;
            money += s.getIntValue("money");
            perDay[days - s.getIntValue("daysAgo")]++;
        }
        JSONArray detail = new JSONArray();
        for (Map.Entry<String, int[]> e : byType.entrySet()) {
            JSONObject row = new JSONObject();
            row.put("goodsType", e.getKey());
            row.put("orderAmount", "" + e.getValue()[0]);
            row.put("orderMoney", "" + e.getValue()[1]);
            detail.add(row);
        }
        JSONObject reply = BackendServer.code("0", "成功");
        reply.put("totalAmount", amount);
        reply.put("totalMoney", money);
        reply.put("detail", detail);
        if (daily) {
            JSONArray points = new JSONArray();
            for (int i = 0; i <= days; i++) if (perDay[i] > 0) points.add(Arrays.asList(i + 1, perDay[i]));
            reply.put("daily", points);
        }
        return reply;
    }

    /** Sales of today and the `days` days before it. */
    static List<JSONObject> sales(BackendServer b, int days) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : b.data.getJSONArray("sales")) {
            if (((JSONObject) o).getIntValue("daysAgo") <= days) list.add((JSONObject) o);
        }
        return list;
    }

    /** A staff member's scans this month: each day's scans, orders, rank in the group, gap to the one before. */
    private static JSONObject staff(BackendServer b, String uid) {
        JSONObject me = b.find("scanStaff", "uid", uid);
        List<String> members = me == null ? Arrays.asList(uid) : members(b, me.getString("groupId"));
        JSONArray detail = new JSONArray();
        int total = 0;
        LocalDate today = LocalDate.now();
        for (int day = 1; day <= today.getDayOfMonth(); day++) {
            LocalDate date = today.withDayOfMonth(day);
            int mine = scans(b, uid, date, "scans"), rank = 1, above = Integer.MAX_VALUE;
            for (String other : members) {
                int theirs = scans(b, other, date, "scans");
                if (theirs > mine) {
                    rank++;
                    above = Math.min(above, theirs);
                }
            }
            total += mine;
            detail.add(Arrays.asList("" + day, "" + mine, "" + scans(b, uid, date, "orders"), "" + rank, rank == 1 ? "" : "" + (above - mine)));
        }
        return scanReply(detail, total);
    }

    private static JSONObject scanReply(JSONArray detail, int total) {
        JSONObject reply = BackendServer.code("0", "成功");
        reply.put("month", LocalDate.now().format(DateTimeFormatter.ofPattern("yyMM")));
        reply.put("total", "" + total);
        reply.put("detail", detail);
        return reply;
    }

    /** The field (scans or orders) of the staff member's record of the date, 0 if none. */
    static int scans(BackendServer b, String uid, LocalDate date, String field) {
        LocalDate today = LocalDate.now();
        int n = 0;
        for (Object o : b.data.getJSONArray("scans")) {
            JSONObject s = (JSONObject) o;
            if (uid.equals(s.getString("uid")) && date.equals(today.minusMonths(s.getIntValue("monthsAgo")).minusDays(s.getIntValue("daysAgo")))) {
                n += s.getIntValue(field);
            }
        }
        return n;
    }

    private static String group(BackendServer b, JSONObject user) {
        JSONObject me = b.find("scanStaff", "uid", user.getString("uid"));
        return me == null ? null : me.getString("groupId");
    }

    private static List<String> members(BackendServer b, String groupId) {
        List<String> uids = new ArrayList<>();
        for (Object o : b.data.getJSONArray("scanStaff")) {
            if (((JSONObject) o).getString("groupId").equals(groupId)) uids.add(((JSONObject) o).getString("uid"));
        }
        return uids;
    }
}
