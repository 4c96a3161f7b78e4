/*
 * Opens an RFCOMM socket to the reader and runs one request and reply per SendDataRecviceData
 * call: stale input is dropped, the frame is written, then the reply's head and body are read
 * against one shared deadline and checked before being returned. OpenDevice sets the socket and
 * both streams together and DisconnectDevice clears them together, so a null input stream means
 * there is no link.
 */
package com.rennevik.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.rennevik.message.CommunicationData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth (serial port profile) link to the reader, device type 17. The reader answers each frame
 * with one frame: AA AA AA 96 69, the length (2 bytes, high first) of the rest, the status bytes
 * and data, and the XOR of the length bytes and everything after them up to this last byte.
 */
public class RennevikBlueToothContorl implements DeviceInterface {
	private static final String TAG = "RennevikBlueTooth";
	/**
	 * The well-known Serial Port Profile UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	private static final byte[] PREAMBLE = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
	/**
	 * One budget for head and body together, since both readFully calls get the same deadline.
	 */
	private static final int REPLY_TIMEOUT_MS = 3000;

	private BluetoothSocket mSocket;
	private InputStream mInput;
	private OutputStream mOutput;

	public int GetDeviceType() {
		return 17;
	}

	public boolean isConnected() {
		return mSocket != null && mSocket.isConnected();
	}

	public boolean OpenDevice(Context context, RennevikJniReader reader, BluetoothDevice device) {
		if (device == null) return false;
		try {
			// connect blocks until the link is made or fails.
			mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			mSocket.connect();
			mInput = mSocket.getInputStream();
			mOutput = mSocket.getOutputStream();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "connect failed", e);
			// Clears a half-open socket so isConnected and SendDataRecviceData see no link.
			DisconnectDevice();
			return false;
		}
	}

	public CommunicationData SendDataRecviceData(byte[] data, int offset, int length) {
		CommunicationData ret = new CommunicationData();
		// Every failure path returns this empty object rather than throwing.
		if (mInput == null) return ret;
		try {
			// a late reply to an earlier frame must not be taken for this one
			while (mInput.available() > 0) mInput.skip(mInput.available());
			mOutput.write(data, offset, length);
			mOutput.flush();
			long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
			byte[] head = readFully(PREAMBLE.length + 2, deadline);
			for (int i = 0; i < PREAMBLE.length; i++) {
				if (head[i] != PREAMBLE[i]) return ret;
			}
			// Example: length bytes 00 05 mean five more bytes (status, data, checksum) after the
			// 7-byte head, a 12-byte frame.
			int len = ((head[5] & 0xFF) << 8) | (head[6] & 0xFF);
			if (len < 1) return ret;
			byte[] frame = new byte[head.length + len];
			System.arraycopy(head, 0, frame, 0, head.length);
			System.arraycopy(readFully(len, deadline), 0, frame, head.length, len);
			byte checksum = 0;
			// The XOR starts at index 5, the first length byte, and stops before the checksum
			// byte.
			for (int i = 5; i < frame.length - 1; i++) checksum ^= frame[i];
			if (checksum != frame[frame.length - 1]) {
				Log.e(TAG, "reply checksum error");
				return ret;
			}
			ret.data = frame;
			ret.result = frame.length;
		} catch (IOException e) {
			Log.e(TAG, "no reply: " + e.getMessage());
		}
		return ret;
	}

	private byte[] readFully(int count, long deadline) throws IOException {
		byte[] buf = new byte[count];
		int got = 0;
		while (got < count) {
			if (mInput.available() > 0) {
				// Reads at most what is available, so read never blocks past the deadline.
				got += mInput.read(buf, got, Math.min(count - got, mInput.available()));
			} else if (System.currentTimeMillis() > deadline) {
				throw new IOException("reply timeout");
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new IOException("interrupted");
				}
			}
		}
		return buf;
	}

	public void DisconnectDevice() {
		try {
			if (mSocket != null) mSocket.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
		mSocket = null;
		mInput = null;
		mOutput = null;
	}
}
