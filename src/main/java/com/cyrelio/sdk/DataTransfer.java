package com.cyrelio.sdk;

/** Byte FIFO in which the reader threads put frames back together; grows past its first size. */
public class DataTransfer {
	private byte[] buf;
	private int len;

	public DataTransfer(int capacity) {
		buf = new byte[capacity];
	}

	public synchronized void AddData(byte[] src, int n) {
		if (len + n > buf.length) {
			// Doubling keeps appends cheap; the max covers a single chunk bigger than twice the
			// buffer.
			byte[] b = new byte[Math.max(buf.length * 2, len + n)];
			System.arraycopy(buf, 0, b, 0, len);
			buf = b;
		}
		System.arraycopy(src, 0, buf, len, n);
		len += n;
	}

	public synchronized int GetDataLen() {
		return len;
	}

	/** Takes n bytes off the front. */
	public synchronized void ReadMultiData(byte[] dst, int n) {
		// Callers check GetDataLen first; an n above the held count makes arraycopy throw.
		System.arraycopy(buf, 0, dst, 0, n);
		System.arraycopy(buf, n, buf, 0, len - n);
		len -= n;
	}
}
