package com.cyrelio.sdk.serial.update;

import android.content.Context;
import android.os.Handler;

import com.unicom.zing.qrgo.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the firmware server (setting kaerUpdateUrl) for the reader's newest firmware version
 * ("version", 100 x version) and, when it is newer than the reader's, downloads "firmware.bin".
 * Tells the handler: MSG_DOWNLOADED (obj = file path), MSG_LATEST, or 4100 (obj = text).
 */
public class UpdateArmHelper {
	public static final int MSG_DOWNLOADED = 4097;
	public static final int MSG_LATEST = 4098;
	private final Context context;
	private final float current;
	private final Handler handler;

	public UpdateArmHelper(Context context, float currentVersionX100, Handler handler) {
		this.context = context;
		// Kept as version x 100 and rounded before the compare, so a float such as 204.99997 still
		// counts as 205.
		this.current = currentVersionX100;
		this.handler = handler;
	}

	/** @param background run on a thread of its own (network off the caller's thread) */
	public void checkUpdate(boolean background) {
		Runnable check = new Runnable() {
			@Override
			public void run() {
				try {
					String base = Config.getStr("kaerUpdateUrl");
					// The server's text must be a plain integer; anything else throws and ends as
					// 4100.
					int latest = Integer.parseInt(new String(get(base + "version"), "UTF-8").trim());
					// An equal version counts as latest, so nothing is downloaded.
					if (latest <= Math.round(current)) {
						handler.sendEmptyMessage(MSG_LATEST);
						return;
					}
					// A fixed name in the cache directory, so each download overwrites the last.
					File file = new File(context.getCacheDir(), "kaer_arm.bin");
					FileOutputStream out = new FileOutputStream(file);
					out.write(get(base + "firmware.bin"));
					out.close();
					handler.obtainMessage(MSG_DOWNLOADED, file.getAbsolutePath()).sendToTarget();
				} catch (Exception e) {
					// Network errors, a non-200 status, a bad version text and file errors all end
					// here.
					handler.obtainMessage(4100, "固件更新检查失败 " + e.getMessage()).sendToTarget();
				}
			}
		};
		// Run without background on the main thread, the network call throws
		// NetworkOnMainThreadException, which is reported as 4100.
		if (background) new Thread(check).start();
		else check.run();
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) bytes.write(b, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
