/*
 * Area of the stand-in backend: what the ID-card and SIM readers and the air net-in screen call.
 * btConfig/sunrise and btConfig/senter hand the reader SDK its decoding server (readers.json) in
 * "message", AES-encrypted with the first 16 characters of the request's digest as the readers
 * decrypt it. saveIDCardInfo decrypts the card a reader read (AES, key the last 16 characters of
 * the session's token, as IdCardInfo.setToken encrypts it), keeps it and answers the token the
 * card is kept under. card/orderParam keeps the customer of an air net-in and answers the key of
 * the order page, which web/airNetIn.html?p=<key> shows.
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Readers {
    private Readers() {
    }

    static void register(final BackendServer b) {
        b.uses("readers.json");
        for (final String reader : new String[]{"sunrise", "senter"}) {
            b.signed.put("/user-server/btConfig/" + reader, (p, u) -> {
                String config = b.data.getJSONObject("btConfig").getJSONObject(reader).toJSONString();
                JSONObject reply = BackendServer.code("0", "成功");
                reply.put("message", aes(Cipher.ENCRYPT_MODE, p.get("digest").substring(0, 16), config));
                return reply;
            });
        }
        b.signed.put("/active-server/CardInfo/saveIDCardInfo", (p, u) -> {
            String token = b.sessions.get(u.getString("uid")).getString("token");
            String plain;
            try {
                plain = aes(Cipher.DECRYPT_MODE, token.substring(token.length() - 16), URLDecoder.decode(p.get("body"), "UTF-8"));
            } catch (Exception e) {
                return BackendServer.fail("数据解密失败");
            }
            // JSON of the card $ time $ login token
            int t = plain.lastIndexOf('$'), c = plain.lastIndexOf('$', t - 1);
            if (c < 0 || !token.equals(plain.substring(t + 1))) return BackendServer.fail("身份验证失败");
            JSONObject card = JSON.parseObject(plain.substring(0, c));
            card.put("uid", u.getString("uid"));
            card.put("token", UUID.randomUUID().toString().replace("-", ""));
            b.data.getJSONArray("idCards").add(card);
            JSONObject reply = BackendServer.code("0", "保存成功");
            reply.put("token", card.getString("token"));
            return reply;
        });
        // name and addr come URL-encoded once more by the app
        b.signed.put("/xmas-stats/card/orderParam", (p, u) -> {
            JSONObject order = new JSONObject();
            try {
                order.put("iccid", p.get("iccid"));
                order.put("id", p.get("id"));
                order.put("name", URLDecoder.decode(p.get("name"), "UTF-8"));
                order.put("addr", URLDecoder.decode(p.get("addr"), "UTF-8"));
            } catch (Exception e) {
                return BackendServer.fail("参数错误");
            }
            String key = UUID.randomUUID().toString().replace("-", "");
            b.data.getJSONObject("orderParams").put(key, order);
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("message", key);
            return reply;
        });
        b.raw.put("/web/airNetIn.html", ex -> {
            String html = null;
            synchronized (b) {
                String p = BackendServer.parse(ex.getRequestURI().getRawQuery()).get("p");
                JSONObject order = p == null ? null : b.data.getJSONObject("orderParams").getJSONObject(p);
                if (order != null) {
                    html = b.data.getJSONObject("pages").getString("airNetIn");
                    for (Map.Entry<String, Object> e : order.entrySet()) html = html.replace("{" + e.getKey() + "}", "" + e.getValue());
                }
            }
            BackendServer.send(ex, html == null ? 404 : 200, "text/html", html == null ? "" : html);
        });
    }

    /** AES (ECB, PKCS5 padding) as the app's AesCryptor does it, the cipher text in Base64. */
    static String aes(int mode, String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
