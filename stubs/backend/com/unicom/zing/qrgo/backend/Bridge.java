/*
 * Stand-in backend, the area of the JavaScript bridge's commands (AGXBWebViewActivity): the
 * WeChat user an authorisation code stands for (WXReceiver, after authWechat), and the portal's
 * home page that goHome opens. Data in bridge.json: "wechat" (code WeChat hands the app → the
 * account, each code good once) and pages.unifiedEnter.
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSONObject;

final class Bridge {
    private Bridge() {
    }

    static void register(final BackendServer b) {
        b.uses("bridge.json");
        // The code is used up: a second exchange of it fails, as WeChat's does.
        b.signed.put("/commission-server/income/wxinfo", (p, u) -> {
            JSONObject account = (JSONObject) b.data.getJSONObject("wechat").remove(p.get("code"));
            if (account == null) return BackendServer.fail("微信授权码无效");
            return BackendServer.rsp("0000", "成功", account);
        });
        // mashgoLoginUrlPrefix + /o2m/unifiedEnter?uid=…: the portal's home page of that user.
        b.raw.put("/mashgo-portal/o2m/unifiedEnter", ex -> {
            String page;
            synchronized (b) {
                JSONObject user = b.find("users", "uid", BackendServer.parse(ex.getRequestURI().getRawQuery()).get("uid"));
                page = user == null ? null : b.data.getJSONObject("pages").getString("unifiedEnter").replace("{userName}", user.getString("userName"));
            }
            BackendServer.send(ex, page == null ? 404 : 200, "text/html", page == null ? "" : page);
        });
    }
}
