/*
 * Stand-in for android.serialport.SerialPort of android-serialport-api (a JNI library, not served
 * by any registry): only the members com.cyrelio.sdk.serial and evdezo.cc.htserialport call. It
 * opens the device node in Java and sets the line speed with stty where the node is a terminal.
 */
package android.serialport;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SerialPort {
	private static SerialPort instance;
	private RandomAccessFile file;

	public static synchronized SerialPort getInstance() {
		if (instance == null) instance = new SerialPort();
		return instance;
	}

	/** Opens path for reading and writing at the given baud rate; null when it can't be opened. */
	public FileDescriptor getFileDescriptor(String path, int baudrate) {
		closeFileDescriptor();
		try {
			new ProcessBuilder("stty", "-F", path, String.valueOf(baudrate), "raw", "-echo")
					.redirectErrorStream(true).start().waitFor();
		} catch (Exception e) {
			// not a terminal, or no stty: the node is used as it is
		}
		try {
			file = new RandomAccessFile(path, "rw");
			return file.getFD();
		} catch (IOException e) {
			return null;
		}
	}

	public void closeFileDescriptor() {
		try {
			if (file != null) file.close();
		} catch (IOException e) {
			// already closed
		}
		file = null;
	}
}
