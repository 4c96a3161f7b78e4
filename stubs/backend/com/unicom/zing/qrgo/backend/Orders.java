/*
 * Stand-in backend, orders area: the order list with its filters and paging, the order detail and
 * the steps of handling an order (handle, cancel with a reason, finish, confirm receipt), and the
 * terminal reservations (remark, report by brand). Data: orders.json. An order's state code picks
 * its description, the actions the detail offers (buttonTag) and the list filter it falls under;
 * each step moves the state on, and only from the state the step is for.
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Orders {
    /** OrderListActivity asks for pages of this size. */
    private static final int PAGE = 50;

    private Orders() {
    }

    static void register(BackendServer b) {
        b.uses("orders.json");
        b.signed.put("/xmas-stats/order/query", (p, u) -> query(b, p, u));
        b.signed.put("/xmas-stats/order/detail", (p, u) -> {
            JSONObject order = order(b, p.get("orderId"), u);
            if (order == null) return BackendServer.fail("订单不存在");
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("orderDetail", view(b, order, true));
            return reply;
        });
        // Tag "1": the order is handled (processType 1) or sent back (2), from the state the user saw.
        b.signed.put("/xmas-stats/order/handleOrder", (p, u) -> {
            String to = "1".equals(p.get("processType")) ? "40" : "2".equals(p.get("processType")) ? "50" : null;
            JSONObject reply = step(b, p, u, "1", p.get("orderState"), to, "办理成功");
            if ("0".equals(reply.get("code"))) reply.put("orderStateDesc", state(b, to).getString("desc"));
            return reply;
        });
        // Tag "3": sent back with a reason, or finished.
        b.signed.put("/xmas-stats/orderProcess/cancel", (p, u) -> {
            String remark = p.get("cancelRemark") == null ? "" : p.get("cancelRemark").trim();
            if (remark.isEmpty()) return BackendServer.fail("请填写退单原因");
            JSONObject reply = step(b, p, u, "3", p.get("originState"), "50", "退单成功");
            if ("0".equals(reply.get("code"))) order(b, p.get("orderId"), u).put("dealContent", remark);
            return reply;
        });
        b.signed.put("/xmas-stats/orderProcess/finish", (p, u) -> step(b, p, u, "3", p.get("originState"), "40", "订单已完成"));
        // Tag "2": the goods on their way reach the hall, where the customer picks them up.
        b.signed.put("/xmas-stats/orderProcess/receiveConfirm", (p, u) -> {
            JSONObject order = order(b, p.get("orderId"), u);
            return step(b, p, u, "2", order == null ? null : order.getString("orderState"), "30", "收货成功");
        });
        b.signed.put("/xmas-stats/reserve/saveRemark", (p, u) -> {
            JSONObject reservation = b.find("reservations", "orderId", p.get("orderId"));
            if (reservation == null || !u.getString("uid").equals(reservation.getString("uid"))) return BackendServer.fail("预约不存在");
            reservation.put("remark", p.get("remark") == null ? "" : p.get("remark"));
            return BackendServer.code("0", "备注已保存");
        });
        // The user's reservations of the brand by model and colour: how many, how many still open.
        b.signed.put("/xmas-stats/reserve/termBrandDetailReport", (p, u) -> {
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            for (Object o : b.data.getJSONArray("reservations")) {
                JSONObject r = (JSONObject) o;
                if (!u.getString("uid").equals(r.getString("uid")) || !r.getString("brand").equals(p.get("brand"))) continue;
                JSONObject row = rows.computeIfAbsent(r.getString("model") + "/" + r.getString("color"), k -> {
                    JSONObject n = new JSONObject();
                    n.put("MODEL_DESC", r.getString("model"));
                    n.put("COLOR_DESC", r.getString("color"));
                    n.put("TOTAL", 0);
                    n.put("NOCOMPLETE", 0);
                    return n;
                });
                row.put("TOTAL", row.getIntValue("TOTAL") + 1);
                if (!r.getBooleanValue("complete")) row.put("NOCOMPLETE", row.getIntValue("NOCOMPLETE") + 1);
            }
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("termBrandReserveDetail", rows.values());
            return reply;
        });
    }

    /** The user's orders that pass the filters and hold the keyword, a page after referenceId. */
    private static JSONObject query(BackendServer b, Map<String, String> p, JSONObject u) {
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
        JSONArray found = new JSONArray();
        for (Object o : b.data.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            if (!u.getString("uid").equals(order.getString("uid"))) continue;
            if (p.containsKey("orderState") && !p.get("orderState").equals(state(b, order.getString("orderState")).getString("filter"))) continue;
            if (p.containsKey("deliveryType") && !p.get("deliveryType").equals(order.getString("deliveryType"))) continue;
            if (p.containsKey("businessType") && !p.get("businessType").equals(order.getString("businessType"))) continue;
            if (!keyword.isEmpty() && !holds(order, keyword)) continue;
            found.add(order);
        }
        int from = 0;
        for (int i = 0; p.containsKey("referenceId") && i < found.size(); i++) {
            if (p.get("referenceId").equals(found.getJSONObject(i).getString("orderId"))) from = i + 1;
        }
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + PAGE); i++) page.add(view(b, found.getJSONObject(i), false));
        JSONObject reply = BackendServer.code("0", "成功");
        reply.put("orders", page);
        return reply;
    }

    private static boolean holds(JSONObject order, String keyword) {
        for (String k : new String[]{"orderNo", "goodsName", "goodsPackage", "goodsPhoneNo", "receiverName", "receiverPhoneNo", "logisticsOrder"}) {
            if (order.getString(k) != null && order.getString(k).contains(keyword)) return true;
        }
        return false;
    }

    /**
     * Moves the user's order from state `from` to `to` if its actions are those of `tag` and the
     * state the app saw is still its state.
     */
    private static JSONObject step(BackendServer b, Map<String, String> p, JSONObject u, String tag, String from, String to, String done) {
        JSONObject order = order(b, p.get("orderId"), u);
        if (order == null) return BackendServer.fail("订单不存在");
        if (to == null || !tag.equals(state(b, order.getString("orderState")).getString("buttonTag"))) return BackendServer.fail("订单当前状态不能进行此操作");
        if (!order.getString("orderState").equals(from)) return BackendServer.fail("订单状态已变更，请刷新");
        order.put("orderState", to);
        return BackendServer.code("0", done);
    }

    private static JSONObject order(BackendServer b, String orderId, JSONObject u) {
        JSONObject order = b.find("orders", "orderId", orderId);
        return order != null && u.getString("uid").equals(order.getString("uid")) ? order : null;
    }

    private static JSONObject state(BackendServer b, String code) {
        return b.data.getJSONObject("orderStates").getJSONObject(code);
    }

    /** The order as the list (or, with detail, the detail screen) reads it. */
    private static JSONObject view(BackendServer b, JSONObject order, boolean detail) {
        JSONObject v = order.clone();
        v.remove("uid");
        JSONObject state = state(b, order.getString("orderState"));
        v.put("orderStateDesc", state.getString("desc"));
        if (detail) {
            v.put("buttonTag", state.getString("buttonTag"));
            v.put("deliveryTypeDesc", b.data.getJSONObject("deliveryTypes").getString(order.getString("deliveryType")));
        }
        return v;
    }

    /** Test data: n more orders of the same user like the given one (a busy month), after it in the list. */
    public static void copies(BackendServer b, String orderId, int n) {
        JSONObject order = b.find("orders", "orderId", orderId);
        JSONArray orders = b.data.getJSONArray("orders");
        int at = orders.indexOf(order);
        for (int i = n; i >= 1; i--) {
            JSONObject copy = order.clone();
            copy.put("orderId", orderId + "-" + i);
            orders.add(at + 1, copy);
        }
    }
}
