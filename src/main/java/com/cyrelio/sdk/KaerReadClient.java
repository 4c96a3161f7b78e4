package com.cyrelio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrelio.sdk.utils.Base64;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the reader clients. An ID card is read with the help of the decoding server logged in
 * by init: the server hands out the commands for the card, the client passes each one to its
 * transport (doInBackground) and each answer of the card back to the server (handleDataWithCB),
 * until the server returns the decoded card. The reader's own commands (device info, SIM card)
 * go in A frames, card answers come in B frames.
 */
public abstract class KaerReadClient {
	/** Frame headers, followed by a 2-byte length; an A frame ends with the XOR of its length and payload bytes. */
	public byte[] A = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
	/**
	 * Differs from A only in its last byte (0x68).
	 */
	public byte[] B = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x68};
	public String[] nCmdArr = new String[0];
	public IDCardItem retIDCard;
	public boolean readFlag;
	public OnClientCallback clientCallback;
	protected Context context;
	protected char seed;
	protected int number;
	protected byte[] cmd_correct;
	protected byte[] cmd_wakeup = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
	protected byte[] cmd_update = {0x40, 0x01};

	private static final byte[] CMD_DEVICE_INFO = {0x10, 0x01};
	private Socket server;
	private DataInputStream serverIn;
	private DataOutputStream serverOut;
	private boolean encrypted;
	private int index;
	private byte[] reply;
	private CountDownLatch latch;
	private Handler handler;

	protected abstract int checkConAvailable(byte[] cmd);

	protected abstract void doInBackground(byte[] data);

	/**
	 * Logs in to the decoding server; 0 = done, 3 = server not reached, otherwise the server's refusal code.
	 */
	protected int init(KaerReadClient instance, Context ctx, final String host, final int port, final String user, final String pwd, boolean flag) {
		context = ctx;
		closeSession();
		// Starts at 3, so a connect or I/O failure in the login thread returns "server not
		// reached".
		final int[] status = {3};
		// network I/O off the calling (often main) thread
		Thread login = new Thread() {
			@Override
			public void run() {
				try {
					server = new Socket();
					server.connect(new InetSocketAddress(host, port), 5000);
					server.setSoTimeout(10000);
					serverIn = new DataInputStream(server.getInputStream());
					serverOut = new DataOutputStream(server.getOutputStream());
					byte[] r = talk('L', (user + "\n" + pwd).getBytes("UTF-8"));
					status[0] = r[0] & 0xFF;
					seed = (char) r[1];
				} catch (IOException e) {
					LogUtils.e("login " + e.getMessage());
				}
			}
		};
		login.start();
		try {
			// The caller waits here until login ends. The socket timeouts bound the wait: 5 s to
			// connect and 10 s per read.
			login.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Closing on refusal makes checkReadClientStatus report 3 afterwards.
		if (status[0] != 0) closeSession();
		if (clientCallback != null) clientCallback.onConnectChange(status[0] == 0 ? 1 : 0);
		return status[0];
	}

	/**
	 * Request: type byte, 2-byte length (high first), payload. Reply: a type byte, a 2-byte length
	 * and the body. synchronized so two requests never interleave on the socket.
	 */
	private synchronized byte[] talk(int type, byte[] payload) throws IOException {
		if (serverOut == null) throw new IOException("no server session");
		serverOut.writeByte(type);
		serverOut.writeShort(payload.length);
		serverOut.write(payload);
		serverOut.flush();
		serverIn.readUnsignedByte();
		byte[] r = new byte[serverIn.readUnsignedShort()];
		serverIn.readFully(r);
		return r;
	}

	private void closeSession() {
		try {
			if (server != null) server.close();
		} catch (IOException e) {
			LogUtils.e("close " + e.getMessage());
		}
		server = null;
		// talk checks only serverOut, so nulling it is enough to refuse later calls.
		serverOut = null;
	}

	public void disconnect() {
		readFlag = false;
		closeSession();
	}

	public void setClientCallback(OnClientCallback cb) {
		clientCallback = cb;
	}

	protected int checkReadClientStatus() {
		return server != null && server.isConnected() && !server.isClosed() ? 0 : 3;
	}

	protected void setReadTypeFlag(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Opens a read at the server, which names this terminal's session and gives the first card
	 * command; runs on its own thread since the caller waits in launchLatch.
	 */
	protected void clientGetTerminalID() {
		readFlag = true;
		index = 0;
		// Armed before the thread starts, so a result that arrives before the caller reaches
		// launchLatch still ends the wait.
		armLatch();
		new Thread() {
			@Override
			public void run() {
				try {
					apply(talk('S', new byte[]{(byte) (encrypted ? 1 : 0)}));
				} catch (IOException e) {
					readResult(3, null);
				}
			}
		}.start();
	}

	/**
	 * An already armed latch is reused, so every waiter and every cancelLatch meet the same one.
	 */
	private synchronized CountDownLatch armLatch() {
		if (latch == null) latch = new CountDownLatch(1);
		return latch;
	}

	protected void launchLatch() {
		launchLatch(15);
	}

	protected void launchLatch(int seconds) {
		CountDownLatch l = armLatch();
		if (clientCallback != null) clientCallback.preExcute(seconds * 1000L);
		try {
			l.await(seconds, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			// Clears only its own latch, so one armed meanwhile for the next request is kept.
			if (latch == l) latch = null;
		}
	}

	public synchronized void cancelLatch() {
		if (latch != null) latch.countDown();
	}

	/**
	 * Passes one answer of the card (cmd: it in a B frame) to the server and returns the next
	 * state: 3/5 = send an empty frame, 7 + i = send nCmdArr[i], nCmdArr.length + 7 = card decoded.
	 */
	public int handleDataWithCB(byte[] cmd, byte[] data) {
		// cmd wins over data; data alone is wrapped in a B frame.
		byte[] frame = cmd != null ? cmd : data != null ? getCommandB(data) : null;
		if (frame == null) {
			readResult(63, null);
			return 0;
		}
		try {
			return apply(talk('D', frame));
		} catch (IOException e) {
			readResult(3, null);
			return 0;
		}
	}

	/**
	 * Byte 0 of the server reply is the state. 0 = error (code in byte 1, 63 if absent); 1 = bytes
	 * for the reader; 7 = command list; number = the decoded card.
	 */
	private int apply(byte[] r) {
		index = r[0] & 0xFF;
		if (index == 0) {
			readResult(r.length > 1 ? r[1] & 0xFF : 63, null);
		} else if (index == 1) {
			doInBackground(Arrays.copyOfRange(r, 1, r.length));
		} else if (index == 7) {
			int n = r[1] & 0xFF;
			// Byte 1 is the length n of cmd_correct; the comma-separated Base64 commands follow
			// it. With n = 4 the list starts at r[6].
			cmd_correct = Arrays.copyOfRange(r, 2, 2 + n);
			String list = new String(r, 2 + n, r.length - 2 - n);
			nCmdArr = list.isEmpty() ? new String[0] : list.split(",");
			// Three commands give number 10: states 7, 8 and 9 send nCmdArr[0..2], and 10 carries
			// the card.
			number = nCmdArr.length + 7;
		} else if (index == number && index > 7) {
			byte[] body = Arrays.copyOfRange(r, 1, r.length);
			// body drops the state byte, so body[2] is the status: 0x90 = card read, anything else
			// is the error code.
			returnData(body[2] == (byte) 0x90 ? new IDCardItem(body) : new IDCardItem(body[2]));
		}
		return index;
	}

	/**
	 * A frame from the reader: A = reply to a reader command, B = answer of the card, whose next
	 * command is sent here.
	 */
	public int handleData(byte[] header, byte[] body) {
		// copyOf pads a shorter header with zeros, so it never matches A.
		if (Arrays.equals(A, Arrays.copyOf(header, 5))) {
			paraseRecvData(body, body.length);
			cancelLatch();
			return index;
		}
		byte[] frame = Arrays.copyOf(header, header.length + body.length);
		System.arraycopy(body, 0, frame, header.length, body.length);
		int ret = handleDataWithCB(frame, body);
		try {
			if (ret == 3 || ret == 5) {
				doInBackground(new byte[0]);
			} else if (ret >= 7 && ret - 7 < nCmdArr.length) {
				doInBackground(Base64.decode(nCmdArr[ret - 7]));
			}
		} catch (IOException e) {
			readResult(63, null);
		}
		return ret;
	}

	/** Keeps a reader reply whose XOR check holds. */
	public void paraseRecvData(byte[] data, int len) {
		// The XOR covers both length bytes and the data before its last byte, which holds the
		// expected value, as getCommandA builds it.
		byte[] lenBytes = getBytes(len);
		byte x = (byte) (lenBytes[0] ^ lenBytes[1]);
		for (int i = 0; i < len - 1; i++) x ^= data[i];
		// len > 0 is tested first, so data[-1] is never read.
		reply = len > 0 && x == data[len - 1] ? Arrays.copyOf(data, len - 1) : null;
	}

	public <T> void readResult(int code, T extra) {
		returnData(extra instanceof IDCardItem ? (IDCardItem) extra : new IDCardItem(code));
	}

	public int getIndex() {
		return index;
	}

	protected byte[] getCommandA(byte[] payload) {
		// extra 1 reserves the trailing XOR byte and counts it in the length. Payload 10 01 gives
		// AA AA AA 96 69 00 03 10 01 12.
		byte[] f = frame(A, payload, 1);
		byte x = 0;
		for (int i = 5; i < f.length - 1; i++) x ^= f[i];
		f[f.length - 1] = x;
		return f;
	}

	protected byte[] getCommandB(byte[] payload) {
		return frame(B, payload, 0);
	}

	private byte[] frame(byte[] header, byte[] payload, int extra) {
		byte[] f = new byte[7 + payload.length + extra];
		System.arraycopy(header, 0, f, 0, 5);
		System.arraycopy(getBytes(payload.length + extra), 0, f, 5, 2);
		System.arraycopy(payload, 0, f, 7, payload.length);
		return f;
	}

	protected byte[] getBytes(int len) {
		return new byte[]{(byte) (len >> 8), (byte) len};
	}

	/** The read is over: the result was handed to the caller. */
	protected void notifyResult(IDCardItem item) {
		readFlag = false;
		LogUtils.i("read result " + (item == null ? "none" : item.retCode));
	}

	protected void returnData(IDCardItem item) {
		retIDCard = item;
		cancelLatch();
	}

	protected Handler getHanlder() {
		if (handler == null) handler = new Handler(Looper.getMainLooper());
		return handler;
	}

	/**
	 * Sends a reader command in an A frame and waits for its reply; 0 = reply status 0x90,
	 * otherwise the transport's code, the reply status or 188 when no valid reply came.
	 */
	private int transact(byte[] cmd, int seconds) {
		int ret = checkConAvailable(cmd);
		if (ret != 0) return ret;
		// Cleared before sending, so a reply to an earlier command is not read as this one's.
		reply = null;
		// Armed before sending, so a reply that arrives before launchLatch still ends the wait.
		armLatch();
		doInBackground(getCommandA(cmd));
		launchLatch(seconds);
		byte[] r = reply;
		// A valid reply echoes the two command bytes, and r[2] is its status.
		if (r == null || r.length < 3 || r[0] != cmd[0] || r[1] != cmd[1]) return 188;
		return r[2] == (byte) 0x90 ? 0 : r[2] & 0xFF;
	}

	/** Reply text "type_softVersion_hardwareVersion". */
	public DeviceInfo getDeviceInfo() {
		DeviceInfo info = new DeviceInfo((byte) 0);
		info.retCode = transact(CMD_DEVICE_INFO, 2);
		if (info.retCode == 0) {
			String[] s = new String(reply, 3, reply.length - 3).split("_");
			info.deviceType = s[0];
			if (s.length > 1) info.softVersion = s[1];
			if (s.length > 2) info.hardwareVersion = s[2];
		}
		return info;
	}

	/** ICCID of the SIM card in the reader, null when it could not be read. */
	public String readICCID() {
		if (transact(new byte[]{0x30, 0x01}, 3) != 0) return null;
		return new String(reply, 3, reply.length - 3);
	}

	/**
	 * Reply data: card state (0 = blank), 2G IMSI length and 15 bytes, 3G IMSI length and 15
	 * bytes. Returns 1 when read, otherwise the error code.
	 */
	public int ReadIMSI(byte type, byte[] result, byte[] imsi2G, byte[] len2G, byte[] imsi3G, byte[] len3G) {
		int ret = transact(new byte[]{0x30, 0x02, type}, 3);
		if (ret != 0) return ret;
		// 33 = state 1 + 2G length 1 + 15 + 3G length 1 + 15.
		if (reply.length < 3 + 33) return 63;
		result[0] = reply[3];
		len2G[0] = reply[4];
		System.arraycopy(reply, 5, imsi2G, 0, 15);
		len3G[0] = reply[20];
		System.arraycopy(reply, 21, imsi3G, 0, 15);
		return 1;
	}

	/** Writes the 2G and 3G IMSI (15 bytes each); 1 = written, otherwise the error code. */
	public int WriteIMSI(byte[] imsi2G, byte[] imsi3G) {
		// Only the first 15 bytes of each array are sent; shorter arrays make arraycopy throw.
		byte[] cmd = new byte[2 + 30];
		cmd[0] = 0x30;
		cmd[1] = 0x03;
		System.arraycopy(imsi2G, 0, cmd, 2, 15);
		System.arraycopy(imsi3G, 0, cmd, 17, 15);
		int ret = transact(cmd, 5);
		return ret == 0 ? 1 : ret;
	}

	public void WriteSMSC(String smsc, byte type) {
		byte[] num = smsc.getBytes();
		byte[] cmd = new byte[3 + num.length];
		cmd[0] = 0x30;
		cmd[1] = 0x04;
		cmd[2] = type;
		System.arraycopy(num, 0, cmd, 3, num.length);
		int ret = transact(cmd, 5);
		// The result is only logged; the caller is not told.
		if (ret != 0) LogUtils.e("WriteSMSC " + ret);
	}
}
