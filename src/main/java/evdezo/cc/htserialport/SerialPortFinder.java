/*
 * Collects the device files under /dev whose paths begin with the device root of each driver that
 * /proc/tty/drivers marks as serial, returning every path once, in the order found.
 */
package evdezo.cc.htserialport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the serial device files of the serial drivers named in /proc/tty/drivers.
 */
public class SerialPortFinder {

	public String[] getDevicePaths() {
		List<String> paths = new ArrayList<String>();
		try {
			BufferedReader r = new BufferedReader(new FileReader("/proc/tty/drivers"));
			for (String line; (line = r.readLine()) != null; ) {
				// name, device root, major, minor range, type
				String[] w = line.trim().split(" +");
				// The last word is the driver type and w[1] the device root; a line with fewer
				// than five words is passed over.
				if (w.length < 5 || !"serial".equals(w[w.length - 1]))
					continue;
				File[] files = new File("/dev").listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					String p = files[i].getAbsolutePath();
					// A prefix match, so a root of /dev/ttyS takes both /dev/ttyS0 and /dev/ttyS1;
					// the contains check keeps a path found under two drivers from appearing
					// twice.
					if (p.startsWith(w[1]) && !paths.contains(p))
						paths.add(p);
				}
			}
			r.close();
		} catch (IOException e) {
			// After a read error the paths gathered so far are still returned.
			e.printStackTrace();
		}
		return paths.toArray(new String[paths.size()]);
	}
}
