/*
 * On the first broadcast, it unregisters itself from the context passed to the constructor and
 * posts the received code to the backend. From the success callback, it builds a map with openId
 * and nickName and hands it to the optional listener. It also passes the map to the page callback
 * when a web activity was given.
 */
package com.unicom.msgo.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.common.Vals;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.MapUtils;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 接收微信授权结果广播（com.unicom.msgo.WXINFO，extra "code" 为 SendAuth 返回的授权码），
 * 用授权码向后台换取微信用户信息 {openId, nickName}，交给监听者，并在网页发起授权时回调页面。
 * 只处理一次，收到后即注销自身。
 */
public class WXReceiver extends BroadcastReceiver {
    /**
     * The intent action the registering code must filter on for this receiver.
     */
    public static final String ACTION_WXINFO = "com.unicom.msgo.WXINFO";

    private final AGXBWebViewActivity mWebActivity;
    private final String mCallback;
    private final String mUserAgent;
    private final Context mContext;
    /**
     * Optional; it is read only inside the success callback, so it must be set before the response
     * arrives.
     */
    private WeixinResultListener mResultListener;

    public interface WeixinResultListener {
        void onSuccess(HashMap<String, String> res);
    }

    /**
     * @param webActivity 发起授权的网页界面，可为 null
     * @param callback    网页的回调函数名，可为 null
     * @param userAgent   请求后台时使用的 UA
     * @param context     注册本接收者的 Context
     */
    public WXReceiver(AGXBWebViewActivity webActivity, String callback, String userAgent, Context context) {
        mWebActivity = webActivity;
        mCallback = callback;
        mUserAgent = userAgent;
        mContext = context;
    }

    public void setResultListener(WeixinResultListener listener) {
        mResultListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Unregistering first limits the receiver to one broadcast; an
            // IllegalArgumentException means it was already unregistered, and it is only logged.
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            LogUtil.w("WXReceiver already unregistered");
        }
        String code = intent.getStringExtra("code");
        // A missing or blank code ends here, without notifying the listener or the page.
        if (StringUtils.isBlank(code)) {
            LogUtil.e("WXReceiver", "微信授权失败");
            return;
        }
        Map<String, String> parameters = new HashMap<>();
        parameters.put("code", code);
        BackendService service = new BackendService(mContext).logTag(getClass().getSimpleName());
        service.parameters(parameters).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> response) {
                Object body = response.get("rspBody");
                // User fields come from the "rspBody" map when it is present, otherwise from the
                // top-level response.
                Map<String, Object> info = body instanceof Map ? (Map<String, Object>) body : response;
                HashMap<String, String> res = new HashMap<>();
                res.put("openId", MapUtils.getStr(info, "openId"));
                res.put("nickName", MapUtils.getStr(info, "nickName"));
                if (mResultListener != null) {
                    mResultListener.onSuccess(res);
                }
                if (mWebActivity != null) {
                    // The map is encoded to JSON, and that text is encoded again as a JSON string,
                    // so the page callback receives one quoted string argument.
                    mWebActivity.doJsCallback(mCallback, JSON.toJSONString(JSON.toJSONString(res)));
                }
            }
        });
        // Sends the request with the given user agent; the user fields are filled only when the
        // callback reports success.
        service.postWithUserAgent(Vals.CONTEXT_WX_USERINFO, mUserAgent);
    }
}
