/*
 * Stand-in backend, area of the profile and settings screens: e-mail, the group's microhall name
 * and its business contact, the avatar (kept as uploaded and served back), the WeChat wallet
 * binding (at most 3 unbindings a month), its binding page and the function history, from
 * profile.json. The users' QR cards that the screens load are PNGs drawn here with zxing, each
 * the QR code of its user's microhall address (the portal page that Workbench serves).
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

final class Profile {
    private static final String IMAGES = "/profile/";
    private static final int MONTHLY_UNTIES = 3;
    private static final String MICROHALL = BackendServer.ADDRESS + "/mashgo-portal/o2m/unifiedEnter?uid=";
    private static final int QR_SIZE = 240;

    private Profile() {
    }

    static void register(BackendServer b) {
        b.uses("profile.json");
        b.signed.put("/xmas-user/profile/updateEmail", (p, u) -> {
            String email = p.get("email");
            // The address is stored on the session's user object u only, not in profile.json's
            // users.
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return BackendServer.fail("邮箱格式不正确");
            u.put("email", email);
            return BackendServer.code("0", "邮箱设置成功");
        });
        b.signed.put("/xmas-user/profile/queryMicrohallName", (p, u) -> {
            JSONObject user = b.find("users", "userId", p.get("userId"));
            String name = user == null ? null : b.data.getJSONObject("microhalls").getString(user.getString("groupId"));
            if (name == null) return BackendServer.fail("未加入微厅");
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("microhallName", name);
            return reply;
        });
        b.signed.put("/xmas-user/profile/updateMicrohallName", (p, u) -> {
            String name = p.get("microhallName");
            if (!b.data.getJSONObject("microhalls").containsKey(u.getString("groupId"))) return BackendServer.fail("未加入微厅");
            if (StringUtils.isBlank(name) || name.length() > 10) return BackendServer.fail("微厅名称须为1到10个字");
            b.data.getJSONObject("microhalls").put(u.getString("groupId"), name);
            u.put("perGroupName", name);
            return BackendServer.code("0", "微厅名称修改成功");
        });
        // The app URL-encodes the Base64 JPEG once more before sending it as a form field.
        b.signed.put("/user-server/uploadAvator", (p, u) -> {
            String image;
            try {
                image = URLDecoder.decode(p.get("avator") == null ? "" : p.get("avator"), "UTF-8");
            } catch (IOException e) {
                return BackendServer.fail("头像数据有误");
            }
            String uid = u.getString("uid");
            String url = "";
            if (image.isEmpty()) {
                b.data.getJSONObject("avatars").remove(uid);
            } else {
                // The decoded bytes are kept as given, with no check that they form a JPEG; image
                // later serves them back as image/jpeg.
                b.data.getJSONObject("avatars").put(uid, Base64.getDecoder().decode(image));
                url = BackendServer.ADDRESS + IMAGES + "avatar/" + uid + ".jpg";
            }
            u.put("avatorUrl", url);
            JSONObject reply = BackendServer.code("0", "上传成功");
            reply.put("url", url);
            return reply;
        });
        b.signed.put("/query-server/wx/init", (p, u) -> {
            JSONObject wallet = b.data.getJSONObject("wallets").getJSONObject(u.getString("uid"));
            JSONObject body = new JSONObject();
            if (wallet != null) body.putAll(wallet);
            body.put("validFlag", wallet == null ? "0" : "1");
            return BackendServer.rsp("0000", "成功", body);
        });
        b.signed.put("/query-server/wx/untie", (p, u) -> {
            String uid = u.getString("uid");
            JSONObject wallet = b.data.getJSONObject("wallets").getJSONObject(uid);
            // Nothing in this stub resets the count in unties, so once a uid has unbound three
            // times, every later unbinding fails despite the monthly wording.
            if (wallet == null || !wallet.getString("openId").equals(p.get("openId"))) return BackendServer.rsp("1001", "微信ID不存在", null);
            int unties = b.data.getJSONObject("unties").getIntValue(uid);
            if (unties >= MONTHLY_UNTIES) return BackendServer.rsp("1002", "每月可解绑上限为3次", null);
            b.data.getJSONObject("unties").put(uid, unties + 1);
            b.data.getJSONObject("wallets").remove(uid);
            return BackendServer.rsp("0000", "解绑成功", null);
        });
        b.signed.put("/xmas-user/microhallContact/init", (p, u) -> {
            JSONObject contact = b.data.getJSONObject("contacts").getJSONObject(u.getString("groupId"));
            if (contact == null) return BackendServer.fail("未加入微厅");
            JSONObject reply = BackendServer.code("0", "成功");
            reply.putAll(contact);
            return reply;
        });
        b.signed.put("/xmas-user/microhallContact/set", (p, u) -> {
            JSONObject contact = b.data.getJSONObject("contacts").getJSONObject(u.getString("groupId"));
            if (contact == null) return BackendServer.fail("未加入微厅");
            if (StringUtils.isBlank(p.get("contactName"))) return BackendServer.fail("请输入姓名");
            if (p.get("contactNumber") == null || !p.get("contactNumber").matches("1\\d{10}")) return BackendServer.fail("请输入正确的手机号码");
            contact.put("contactName", p.get("contactName"));
            contact.put("contactNumber", p.get("contactNumber"));
            return BackendServer.code("0", "设置成功");
        });
        // A plain GET without signature (FunctionIntroduceFragment uses its own HttpClient).
        b.open.put("/query-server/user/funcintroducelist", (p, u) -> {
            JSONObject reply = BackendServer.rsp("0000", "成功", null);
            reply.put("rspBody", b.data.getJSONArray("functions"));
            return reply;
        });
        b.raw.put(IMAGES, ex -> image(b, ex));
    }

    /** /profile/qr/<uid>.png: the user's QR card, of the microhall address; /profile/avatar/<uid>.jpg: the uploaded avatar. */
    private static void image(BackendServer b, HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(IMAGES.length());
        byte[] bytes = null;
        synchronized (b) {
            if (name.startsWith("avatar/")) {
                bytes = b.data.getJSONObject("avatars").getBytes(name.substring(7).replace(".jpg", ""));
            } else if (name.startsWith("qr/") && b.find("users", "uid", name.substring(3).replace(".png", "")) != null) {
                // This stub draws the code anew on each request, and only for a uid listed in
                // users; it keeps no stored card image.
                bytes = qr(MICROHALL + name.substring(3).replace(".png", ""));
            }
        }
        if (bytes == null) {
            BackendServer.send(ex, 404, "text/plain", "");
            return;
        }
        BackendServer.send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
    }

    /** The text's QR code, black on white with zxing's quiet zone, as a PNG; error correction H, as Code2DUtil's, so that it scans under the head MyQrCodeActivity draws on it. */
    private static byte[] qr(String text) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        return BackendServer.png(image);
    }
}
