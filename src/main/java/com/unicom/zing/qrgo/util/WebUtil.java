/*
 * Helpers for the embedded browser: a process-wide user-agent string, URL encoding, an SMS-share
 * Intent carrying the page title, URL and a JPEG snapshot, reading and writing a login cookie for
 * the configured "urlHost", and a default HTTPS socket factory. The cookie methods create a
 * CookieSyncManager on API levels below 21 before touching CookieManager.
 */
package com.unicom.zing.qrgo.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.unicom.zing.qrgo.activities.share.smsShare.SmsShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.UUID;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class WebUtil {
    //默认的UserAgent
    private static String userAgent = "Mashgo-Android/";

    /**
     * The value is a static field, so a change made through setUserAgent is seen by every later
     * caller in the process.
     */
    public static String getUserAgent() {
        return userAgent;
    }

    public static void setUserAgent(String userAgent) {
        WebUtil.userAgent = userAgent;
    }

    public static String urlEncode(String url) {
        // Encodes as form data using UTF-8; returns "" if that encoding is reported unsupported.
        String data = "";
        try {
            data = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取短信分享Intent
     */
    public static Intent buildSmsShareIntent(Context context, WebView webView, String shareStr, String smsRemain, String totleSms, String SMS_NONE_USE_TITLE, String SMS_NONE_USE_IMG) {
        Intent intent = new Intent(context, SmsShareActivity.class);

        intent.putExtra("NAME", webView.getTitle());
        intent.putExtra("URL", webView.getUrl());
        intent.putExtra("SMS_SHARE_STRING", shareStr);
        intent.putExtra("SMS_REMAIN", smsRemain);
        intent.putExtra("SMS_TOTLE", totleSms);
        intent.putExtra("SMS_NONE_USE_TITLE", SMS_NONE_USE_TITLE);
        intent.putExtra("SMS_NONE_USE_IMG", SMS_NONE_USE_IMG);

        //获取webView的图像
        webView.destroyDrawingCache();
        Bitmap screenBmp = webView.getDrawingCache();
        String imgPath = context.getFilesDir().getAbsoluteFile() + "smsShare_" + UUID.randomUUID().toString();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(imgPath));
            screenBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The image path extra is added only if writing the JPEG succeeded; the Intent is
            // returned either way.
            intent.putExtra("SMS_SHARE_IMG", imgPath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e(e.getMessage());
                }
            }
        }
        return intent;
    }

    /**
     * 同步cook将登录信息写入cookie
     */
    public static boolean ansyWebCookie(Context context, String token) {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cm = CookieManager.getInstance();
        String urlHost = Config.getStr("urlHost");
        // Stores the token under the cookie name _msgo_ for the configured host.
        cm.setCookie(urlHost, "_msgo_=" + token);

        String cookie = cm.getCookie(urlHost);
        // Returns true when reading the host's cookies back yields nothing, so false means some
        // cookie is present.
        return TextUtils.isEmpty(cookie);
    }

    /**
     * 读取cookie信息
     */
    public static String getWebCookie(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
        String urlHost = Config.getStr("urlHost");
        CookieManager cm = CookieManager.getInstance();
        String cookie = cm.getCookie(urlHost);
        return cookie;
    }

    /**
     * 当系统操作http请求时发现是https请求，则使用系统默认的证书及主机名验证进行操作
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        // Returns the Apache library's default factory, which keeps its standard certificate and
        // hostname checks.
        return SSLSocketFactory.getSocketFactory();
    }
}
