package evdezo.cc.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Helpers for the card-reading server.
 */
public class ServerUtil {

	/**
	 * Downloads the url and returns the speed in KB/s, or 0 when it cannot be read.
	 */
	public static double testDownloadSpeed(String url) {
		long bytes = 0;
		// The time includes connecting and the response headers, not only the body.
		long start = System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout bounds one connect or one read, so a slow but steady download can take
			// longer than 5 s.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				bytes += n;
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		// At least 1 ms, so a very fast reply does not divide to infinity. For example, 524288
		// bytes in 2000 ms gives 256 KB/s.
		long ms = Math.max(1, System.currentTimeMillis() - start);
		return bytes / 1024.0 * 1000 / ms;
	}

	/** true for a dotted IPv4 address */
	public static boolean isIpAddress(String s) {
		return s != null && s.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/** the address of a host name, or null when it cannot be resolved */
	public static String resolveHost(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
