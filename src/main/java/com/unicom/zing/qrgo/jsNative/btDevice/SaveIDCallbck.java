/*
 * Turns the backend reply to the ID-card save into one onFinish(token) call. A null token means
 * failure. A success reply gives the map's "token" entry. A business-failure reply still counts as
 * success when its code is "0000", and then its "token" is used.
 */
package com.unicom.zing.qrgo.jsNative.btDevice;

import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.util.MapUtils;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.Map;

public abstract class SaveIDCallbck extends BackendServiceCallback {
    @Override
    protected void handleSuccess(Map<String, Object> result) {
        String token = MapUtils.getStr(result, "token");
        onFinish(token);
    }

    @Override
    protected void onBizFailure(JSONObject responseObject) {
        String code = responseObject.getString("code");
        String token = null;
        // Any other failure code leaves the token null, and IdCardInfo then marks the record as
        // failed.
        if("0000".equals(code)){
            token = responseObject.getString("token");
        }
        onFinish(token);
    }

    public abstract void onFinish(String token);
}
