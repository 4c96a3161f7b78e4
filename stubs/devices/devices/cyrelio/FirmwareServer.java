package devices.cyrelio;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in of the serial reader's firmware server at the setting kaerUpdateUrl
 * (http://127.0.0.1:18093/arm/): "version" = newest version x 100, "firmware.bin" = the file.
 */
public class FirmwareServer implements AutoCloseable {
	private final HttpServer server;

	public FirmwareServer(int version, byte[] firmware) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18093), 0);
		serve("/arm/version", String.valueOf(version).getBytes());
		serve("/arm/firmware.bin", firmware);
		server.start();
	}

	private void serve(String path, final byte[] body) {
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
