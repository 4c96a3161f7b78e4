/*
 * Supplies NFC reader instances built from the same kind of encrypted, backend-delivered
 * connection settings as the Bluetooth builder, kept in its own static fields. The static
 * initializer starts the fetch, and its callback derives the AES key, decrypts the reply and fills
 * the fields. Once SERVER is non-blank, tryGetNew constructs a fresh reader on every call and,
 * unlike the Bluetooth builder, keeps no reference to it.
 */
package com.unicom.zing.qrgo.jsNative.btDevice.sunrise;

import android.app.Activity;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.util.MapUtils;
import com.unicom.zing.qrgo.util.cryptor.AesCryptor;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import sunrise.nfc.SRnfcCardReader;

public class NfcSunriseReaderBuilder {
    private static String SERVER;
    private static int PORT;
    private static String USER;
    private static String PASSWORD;
    private static String KEY;

    static {
        initConfig();
    }

    /**
     * Like the Bluetooth builder, a null result here starts a new fetch, so a later call can
     * pick up the config.
     */
    static SRnfcCardReader tryGetNew(Handler handler, Activity activity) {
        if (StringUtils.isNotBlank(SERVER)) {
            SRnfcCardReader reader = new SRnfcCardReader(handler,
                    activity, SERVER, PORT, USER, PASSWORD, KEY);
            return reader;
        } else {
            initConfig();
            return null;
        }
    }

    static void initConfig() {
        // Each call while SERVER is blank posts its own request, so repeated retries before the
        // reply can post several.
        if (!StringUtils.isNotBlank(SERVER)) {
            BackendService service = new BackendService(QRGApplication.getContext());
            service.showProgressDialog(true).showProgressDialog(false)
                    .silence(true)
                    .callback(new BackendServiceCallback() {

                        // The key is the request's digest parameter made exactly 16 characters
                        // long: either truncated to its first 16 characters or left-padded with
                        // repeats of itself, e.g. the 10-character "0123456789" becomes "012345" +
                        // "0123456789".
                        @Override
                        protected void handleSuccess(Map<String, Object> map) {
                            // 获取digest
                            String str = MapUtils.getStr(service.getParameters(), "digest");
                            // 截取前16位
                            if (str.length() > 16) {
                                str = StringUtils.substring(str, 0, 16);
                            } else {
                                // 补齐16位
                                str = StringUtils.leftPad(str, 16, str);
                            }

                            // 解密
                            AesCryptor aesCryptor = new AesCryptor(str);
                            // The reply's "message" holds the encrypted JSON with server, port,
                            // user, password and key.
                            str = aesCryptor.decrypt(MapUtils.getStr(map, "message"));

                            // 获取json
                            Map<String, Object> res = JSON.parseObject(str, Map.class);

                            SERVER = MapUtils.getStr(res, "server");
                            // port must be a decimal string; Integer.parseInt throws otherwise.
                            PORT = Integer.parseInt(MapUtils.getStr(res, "port"));
                            USER = MapUtils.getStr(res, "user");
                            PASSWORD = MapUtils.getStr(res, "password");
                            KEY = MapUtils.getStr(res, "key");
                        }
                    });
            // Same endpoint as BtSunriseReaderBuilder, so both builders request the same settings.
            service.post("user-server/btConfig/sunrise");
        }
    }
}
