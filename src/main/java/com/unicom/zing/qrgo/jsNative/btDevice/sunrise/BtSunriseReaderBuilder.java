/*
 * Supplies Bluetooth reader instances built from connection settings that a backend request
 * delivers encrypted. Loading the class starts the request, and its success callback decrypts the
 * reply and fills the static fields. tryGetNew builds a reader only once SERVER is non-blank;
 * otherwise it starts the request again and returns null, so callers have to retry later.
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

import sunrise.bluetooth.SRBluetoothCardReader;

class BtSunriseReaderBuilder {
    private static String SERVER;
    private static int PORT;
    private static String USER;
    private static String PASSWORD;
    private static String KEY;

    static {
        initConfig();
    }

    /**
     * Holds the most recently built reader; each successful tryGetNew replaces it with a new
     * instance.
     */
    private static SRBluetoothCardReader srBluetoothCardReader;

    static SRBluetoothCardReader tryGetNew(Handler handler, Activity activity) {
        if (StringUtils.isNotBlank(SERVER)) {
            srBluetoothCardReader = new SRBluetoothCardReader(handler, activity, SERVER, PORT, USER, PASSWORD, KEY);

            return srBluetoothCardReader;
        } else {
            initConfig();
            return null;
        }
    }

    static void initConfig() {
        // A request is posted on every call while SERVER is still blank, so several calls before
        // the reply arrives each post their own request.
        if (!StringUtils.isNotBlank(SERVER)) {
            BackendService service = new BackendService(QRGApplication.getContext());
            service.showProgressDialog(true).showProgressDialog(false)
                    .silence(true)
                    .callback(new BackendServiceCallback() {

                        // The AES key is the request's digest parameter forced to 16 characters.
                        // Longer digests are cut to their first 16 characters, and shorter ones
                        // are left-padded with copies of themselves, e.g. "abcdef" becomes
                        // "abcdefabcd" + "abcdef" = "abcdefabcdabcdef".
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
                            str = aesCryptor.decrypt(MapUtils.getStr(map, "message"));

                            // 获取json
                            Map<String, Object> res = JSON.parseObject(str, Map.class);

                            // SERVER is the field tryGetNew checks to decide whether settings are
                            // available.
                            SERVER = MapUtils.getStr(res, "server");
                            // port must be a decimal string; Integer.parseInt throws otherwise.
                            PORT = Integer.parseInt(MapUtils.getStr(res, "port"));
                            USER = MapUtils.getStr(res, "user");
                            PASSWORD = MapUtils.getStr(res, "password");
                            KEY = MapUtils.getStr(res, "key");
                        }
                    });
            // Same endpoint as NfcSunriseReaderBuilder uses; the reply's "message" field carries
            // the encrypted JSON.
            service.post("user-server/btConfig/sunrise");
        }
    }
}
