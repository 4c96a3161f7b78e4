/*
 * Stand-in backend, area of the messages screens (FrgMessage, the message details, help and
 * feedback): each user's notices ("m") and announcements ("b") from messages.json, newest first
 * in pages older than startMsgId; reading marks one read, deleting removes it, a reply joins its
 * opinion's replies, and the feedback conversation keeps what the user raises. An announcement's
 * attachment (its attachUrl, a .pdf) is served as a one-page PDF made from the announcement.
 */
package com.unicom.zing.qrgo.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

final class Messages {
    /** Messages in a page when the app names no size (FrgMessage sends pageSize ""). */
    private static final int PAGE = 5;

    private Messages() {
    }

    static void register(BackendServer b) {
        b.uses("messages.json");
        b.signed.put("/xmas-notify/message/list", (p, u) -> {
            long start = StringUtils.isBlank(p.get("startMsgId")) ? Long.MAX_VALUE : Long.parseLong(p.get("startMsgId"));
            int size = StringUtils.isBlank(p.get("pageSize")) ? PAGE : Integer.parseInt(p.get("pageSize"));
            List<JSONObject> older = new ArrayList<>();
            for (Object o : b.data.getJSONArray("messages")) {
                JSONObject m = (JSONObject) o;
                if (m.getString("uid").equals(u.getString("uid")) && m.getString("cate").equals(p.get("msgCate"))
                        && Long.parseLong(m.getString("id")) < start) {
                    older.add(m);
                }
            }
            older.sort(Comparator.comparingLong((JSONObject m) -> Long.parseLong(m.getString("id"))).reversed());
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("messages", older.subList(0, Math.min(size, older.size())));
            return reply;
        });
        b.signed.put("/xmas-notify/message/unreads", (p, u) -> {
            int count = 0;
            for (Object o : b.data.getJSONArray("messages")) {
                JSONObject m = (JSONObject) o;
                if (m.getString("uid").equals(u.getString("uid")) && !"1".equals(m.getString("state"))) count++;
            }
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("count", count);
            return reply;
        });
        b.signed.put("/xmas-notify/message/read", (p, u) -> {
            JSONObject m = message(b, p.get("msgId"), u);
            if (m == null) return BackendServer.fail("消息不存在");
            m.put("state", "1");
            return BackendServer.code("0", "成功");
        });
        b.signed.put("/xmas-notify/message/del", (p, u) -> {
            JSONObject m = message(b, p.get("msgId"), u);
            if (m == null) return BackendServer.fail("消息不存在");
            b.data.getJSONArray("messages").remove(m);
            return BackendServer.code("0", "删除成功");
        });
        // This stub sends no mail: it checks only that the message has an attachment name and that
        // an e-mail is given, then answers success.
        b.signed.put("/xmas-notify/message/attach/forward", (p, u) -> {
            JSONObject m = message(b, p.get("msgId"), u);
            if (m == null || StringUtils.isBlank(m.getString("attachName"))) return BackendServer.fail("附件不存在");
            if (StringUtils.isBlank(p.get("email"))) return BackendServer.fail("请设置邮箱");
            return BackendServer.code("0", "附件已发送至" + p.get("email"));
        });
        b.signed.put("/xmas-notify/message/suggestion/reply", (p, u) -> {
            JSONObject m = message(b, p.get("msgId"), u);
            if (m == null || !(m.get("content") instanceof JSONObject)) return BackendServer.fail("消息不存在");
            if (StringUtils.isBlank(p.get("reply"))) return BackendServer.fail("请输入内容");
            JSONObject content = m.getJSONObject("content");
            if (content.getJSONArray("replies") == null) content.put("replies", new JSONArray());
            JSONObject reply = new JSONObject();
            reply.put("reply", p.get("reply"));
            content.getJSONArray("replies").add(reply);
            return BackendServer.code("0", "回复成功");
        });
        // The conversation oldest first: the last `size` items older than lastId. Ids are the
        // times in milliseconds (FeedbackAdapter shows them as dates).
        b.signed.put("/xmas-ops/feedback/load", (p, u) -> {
            long last = StringUtils.isBlank(p.get("lastId")) ? Long.MAX_VALUE : Long.parseLong(p.get("lastId"));
            List<JSONObject> older = new ArrayList<>();
            for (Object o : b.data.getJSONArray("feedbacks")) {
                JSONObject f = (JSONObject) o;
                if (f.getString("uid").equals(p.get("fbUid")) && Long.parseLong(f.getString("id")) < last) older.add(f);
            }
            older.sort(Comparator.comparingLong(f -> Long.parseLong(f.getString("id"))));
            int size = StringUtils.isBlank(p.get("size")) ? older.size() : Integer.parseInt(p.get("size"));
            JSONObject reply = BackendServer.code("0", "成功");
            reply.put("feedbacks", older.subList(Math.max(0, older.size() - size), older.size()));
            return reply;
        });
        b.signed.put("/xmas-ops/feedback/raise", (p, u) -> {
            if (StringUtils.isBlank(p.get("content"))) return BackendServer.fail("请输入内容");
            // The id is the current time, but at least one more than the largest stored id, so a
            // newly raised item always sorts last in feedback/load.
            long id = System.currentTimeMillis();
            for (Object o : b.data.getJSONArray("feedbacks")) {
                id = Math.max(id, Long.parseLong(((JSONObject) o).getString("id")) + 1);
            }
            JSONObject f = new JSONObject();
            f.put("id", String.valueOf(id));
            f.put("uid", u.getString("uid"));
            f.put("content", p.get("content"));
            f.put("contentType", "TEXT");
            f.put("type", "RAISE");
            b.data.getJSONArray("feedbacks").add(f);
            return BackendServer.code("0", "感谢您的反馈");
        });
        b.raw.put("/files/", ex -> attachment(b, ex));
    }

    /** The attachment of the announcement whose attachUrl is the request's address (the download manager signs nothing). */
    private static void attachment(BackendServer b, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] pdf = null;
        synchronized (b) {
            JSONObject m = b.find("messages", "attachUrl", BackendServer.ADDRESS + path);
            // The PDF is built anew on each request from the announcement's title and content, and
            // only for an address ending in .pdf; this stub stores no file.
            if (m != null && path.endsWith(".pdf")) pdf = pdf(m);
        }
        if (pdf == null) {
            BackendServer.send(ex, 404, "text/plain", "");
        } else {
            BackendServer.send(ex, 200, "application/pdf", pdf);
        }
    }

    /** A blank A4 page whose document info holds the announcement's title and content. */
    private static byte[] pdf(JSONObject m) {
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << >> >>",
                "<< /Title " + pdfText(m.getString("title")) + " /Subject " + pdfText(m.getString("content")) + " >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length())); // all ASCII: characters are bytes
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n").append(xref)
                .append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 4 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A PDF text string: UTF-16BE with its byte order mark, in hex. */
    private static String pdfText(String text) {
        StringBuilder hex = new StringBuilder("<FEFF");
        for (char c : text.toCharArray()) hex.append(String.format("%04X", (int) c));
        return hex.append('>').toString();
    }

    private static JSONObject message(BackendServer b, String id, JSONObject user) {
        JSONObject m = b.find("messages", "id", id);
        return m != null && m.getString("uid").equals(user.getString("uid")) ? m : null;
    }
}
