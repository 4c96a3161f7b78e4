// Part of the reader SDK stand-ins (cn.com.senter BluetoothReader, sunrise SRBluetoothCardReader):
// the Bluetooth link to the reader, an RFCOMM socket on the serial-port UUID. The real SDKs speak
// their vendors' frames; these stand-ins speak one text line each way (UTF-8, '\n'):
//   "ICCID"                -> "<code> <iccid>"   (code 0 = read; iccid ASCII digits)
//   "WRITESIM <imsi> <sms>" -> "<code>"          (code 0 = written)
//   "IDCARD"               -> a JSON object {name, cardNo, period, address, ethnicity, avatar
//                             (Base64)} or an error code (e.g. "-2")
package cn.com.senter.mediator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class SppLink {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private BluetoothSocket socket;
    private BufferedReader in;
    private OutputStream out;

    /** Connects to the reader at mac; false when there is no adapter or it cannot connect. */
    public synchronized boolean open(String mac) {
        close();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        try {
            adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
            out = socket.getOutputStream();
            return true;
        } catch (IOException | SecurityException e) {
            close();
            return false;
        }
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        in = null;
        out = null;
    }

    /** Sends one command line and returns the reader's answer line. */
    public String exchange(String command) throws IOException {
        BufferedReader reader;
        synchronized (this) {
            if (socket == null) throw new IOException("reader not connected");
            out.write((command + "\n").getBytes(UTF_8));
            out.flush();
            reader = in;
        }
        String line = reader.readLine();
        if (line == null) throw new EOFException("reader closed the link");
        return line.trim();
    }

    /** Reads the SIM's ICCID into iccid (ASCII, cut to its length); -1 when the link fails. */
    public int readIccid(byte[] iccid) {
        try {
            String[] answer = exchange("ICCID").split(" ", 2);
            int code = Integer.parseInt(answer[0]);
            if (answer.length > 1) {
                byte[] digits = answer[1].getBytes(UTF_8);
                System.arraycopy(digits, 0, iccid, 0, Math.min(digits.length, iccid.length));
            }
            return code;
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    public boolean writeSim(String imsi, String smsNo) {
        try {
            return "0".equals(exchange("WRITESIM " + imsi + " " + smsNo));
        } catch (IOException e) {
            return false;
        }
    }

    /** The reader's answer to IDCARD: a JSON record or an error code. */
    public String readIdCard() throws IOException {
        return exchange("IDCARD");
    }
}
