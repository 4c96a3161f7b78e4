package evdezo.cc.htserialport;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial port opened read/write at the given baud rate through its device file, by the same
 * android.serialport.SerialPort the cyrelio SDK uses; the flags are not used.
 */
public class SerialPort {

	private final android.serialport.SerialPort port = new android.serialport.SerialPort();
	private FileInputStream in;
	private FileOutputStream out;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		// Checked first, so a device file without read/write permission fails with
		// SecurityException rather than a failed open.
		if (!device.canRead() || !device.canWrite())
			throw new SecurityException("no read/write access to " + device);
		FileDescriptor fd = port.getFileDescriptor(device.getAbsolutePath(), baudrate);
		if (fd == null)
			throw new IOException("cannot open " + device);
		// Both streams wrap the one descriptor from port, and close() goes through port rather
		// than the streams.
		out = new FileOutputStream(fd);
		in = new FileInputStream(fd) {
			// a serial line cannot seek: skipping reads the bytes and drops them
			@Override
			public long skip(long n) throws IOException {
				byte[] b = new byte[256];
				long k = 0;
				// Stops early when read returns 0 or end of stream, so the count can be below n.
				// For example, skip(600) reads 256, 256, then 88.
				for (int r; k < n && (r = read(b, 0, (int) Math.min(b.length, n - k))) > 0; )
					k += r;
				return k;
			}
		};
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void close() {
		port.closeFileDescriptor();
	}
}
