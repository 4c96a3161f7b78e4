package evdezo.cc.htserialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial port opened read/write through its device file. The line keeps the speed and mode it
 * is set to (Java has no termios call); the baud rate and flags are kept only for the record.
 */
public class SerialPort {

	private final int baudrate;
	private final int flags;
	private FileInputStream in;
	private FileOutputStream out;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		if (!device.canRead() || !device.canWrite())
			throw new SecurityException("no read/write access to " + device);
		this.baudrate = baudrate;
		this.flags = flags;
		out = new FileOutputStream(device);
		try {
			in = new FileInputStream(device) {
				// a serial line cannot seek: skipping reads the bytes and drops them
				@Override
				public long skip(long n) throws IOException {
					byte[] b = new byte[256];
					long k = 0;
					for (int r; k < n && (r = read(b, 0, (int) Math.min(b.length, n - k))) > 0; )
						k += r;
					return k;
				}
			};
		} catch (IOException e) {
			out.close();
			throw e;
		}
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void close() {
		try {
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
