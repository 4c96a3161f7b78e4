package idcard;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the Sunrise and Senter Bluetooth ID-card/SIM readers, answering the line protocol that
 * their SDK stand-ins speak (cn.com.senter.mediator.SppLink): "ICCID" -> "<state> <iccid>" (0 a blank
 * SIM, 1 a written one, -1 no SIM), "WRITESIM <imsi> <sms>" -> "0" once written to a blank SIM, else
 * "-1", "IDCARD" -> the card as JSON {name, cardNo, period, address, ethnicity, avatar (Base64)}, or
 * {@link #error}, or "-2" without a card.
 */
public class LineReaderDevice extends SppDevice {
    /** The card on the reader: name, number, validity (yyyy.MM.dd-yyyy.MM.dd), address, nation; null name: no card. */
    public volatile String name, cardNo, period, address, ethnicity;
    public volatile byte[] avatar = new byte[]{'B', 'M', 0, 0};
    /** The SIM: ICCID (null: none), IMSI and SMS centre (null: blank card). */
    public volatile String iccid, imsi, smsNo;
    /** When set, the reader's error code the ID-card read is answered with. */
    public volatile String error;

    public LineReaderDevice(String mac) throws IOException {
        super(mac);
    }

    @Override
    protected void serve() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.readUnsignedByte()) != '\n'; ) line.write(b);
        String[] cmd = new String(line.toByteArray(), StandardCharsets.UTF_8).trim().split(" ");
        if (mute) return;
        String answer;
        if (cmd[0].equals("ICCID")) {
            answer = iccid == null ? "-1" : (imsi == null ? "0 " : "1 ") + iccid;
        } else if (cmd[0].equals("WRITESIM") && cmd.length == 3 && iccid != null && imsi == null) {
            imsi = cmd[1];
            smsNo = cmd[2];
            answer = "0";
        } else if (cmd[0].equals("IDCARD")) {
            answer = error != null ? error : name == null ? "-2" : card();
        } else {
            answer = "-1";
        }
        out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private String card() {
        JSONObject card = new JSONObject();
        card.put("name", name);
        card.put("cardNo", cardNo);
        card.put("period", period);
        card.put("address", address);
        card.put("ethnicity", ethnicity);
        card.put("avatar", Base64.getEncoder().encodeToString(avatar));
        return card.toJSONString();
    }
}
