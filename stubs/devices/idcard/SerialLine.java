package idcard;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial line for a reader stand-in: a raw pseudo-terminal (made by target/ptybridge, built from
 * stubs/native/ptybridge.c, as Java cannot), whose terminal node the host opens as its serial port
 * while the reader talks through the other end (the bridge's stdin/stdout).
 */
public class SerialLine implements AutoCloseable {
	private final Process process;
	public final String path;

	public SerialLine() throws IOException {
		process = new ProcessBuilder("target/ptybridge").start();
		StringBuilder name = new StringBuilder();
		InputStream in = process.getInputStream();
		for (int c; (c = in.read()) != '\n' && c >= 0; ) name.append((char) c);
		path = name.toString();
	}

	public InputStream fromHost() {
		return process.getInputStream();
	}

	public OutputStream toHost() {
		return process.getOutputStream();
	}

	@Override
	public void close() {
		process.destroy();
	}
}
