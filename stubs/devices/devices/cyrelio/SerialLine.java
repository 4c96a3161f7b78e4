package devices.cyrelio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial line for the reader stand-in: a pseudo-terminal (made by python3's pty module, as Java
 * cannot), whose terminal node the host opens as its serial port while the reader talks through
 * the other end (this process's stdin/stdout).
 */
public class SerialLine implements AutoCloseable {
	private static final String BRIDGE = "import os,pty,select,tty\n"
			+ "m,s=pty.openpty();tty.setraw(s);os.write(1,(os.ttyname(s)+'\\n').encode())\n"
			+ "while True:\n"
			+ " r=select.select([m,0],[],[])[0]\n"
			+ " if m in r: os.write(1,os.read(m,4096))\n"
			+ " if 0 in r:\n"
			+ "  d=os.read(0,4096)\n"
			+ "  if not d: break\n"
			+ "  os.write(m,d)\n";
	private final Process process;
	public final String path;

	public SerialLine() throws IOException {
		process = new ProcessBuilder("python3", "-c", BRIDGE).start();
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
