/*
 * Stand-in backend, ESS account-opening staff (xmas-user/ess/*, ess.json): the staff ids that
 * exist, and which one each user has bound; validate looks an id up, bind binds a known id.
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSONObject;

final class Ess {
    private Ess() {
    }

    static void register(BackendServer b) {
        b.uses("ess.json");
        b.signed.put("/xmas-user/ess/binded", (p, u) -> {
            JSONObject staff = b.find("essStaff", "operatorId", b.data.getJSONObject("essBound").getString(u.getString("uid")));
            JSONObject info = new JSONObject();
            if (staff != null) {
                info.put("operatorId", staff.getString("operatorId"));
                info.put("staffName", staff.getString("staffName"));
            }
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("staffInfo", info);
            return reply;
        });
        b.signed.put("/xmas-user/ess/validate", (p, u) -> {
            JSONObject staff = b.find("essStaff", "operatorId", p.get("operatorId"));
            if (staff == null) return BackendServer.fail("工号" + p.get("operatorId") + "不存在");
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("staffInfo", staff);
            return reply;
        });
        b.signed.put("/xmas-user/ess/bind", (p, u) -> {
            // A later bind replaces the user's earlier one, since essBound keeps one staff id per
            // uid; this stub checks only that the id is listed.
            if (b.find("essStaff", "operatorId", p.get("operatorId")) == null) return BackendServer.fail("工号不存在");
            b.data.getJSONObject("essBound").put(u.getString("uid"), p.get("operatorId"));
            return BackendServer.code("0", "绑定成功");
        });
    }
}
