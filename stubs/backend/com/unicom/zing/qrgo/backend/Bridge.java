/*
 * Stand-in backend, the area of the JavaScript bridge's commands (AGXBWebViewActivity): the
 * WeChat user an authorisation code stands for (WXReceiver, after authWechat); the portal's home
 * page that goHome opens is Workbench's. Data in bridge.json: "wechat" (code WeChat hands the app
 * → the account, each code good once).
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
    }
}
