/*
 * Downloads a URL to a file on the calling thread, reporting the start, each chunk and the end
 * through a DownloadOper.
 */
package com.sylaza.mobile.util.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP工具
 */
public final class HttpTool {

	/**
	 * 下载过程回调
	 */
	public static abstract class DownloadOper {
		/**
		 * 开始下载
		 * 
		 * @param fileSize 文件大小(字节)，未知时为-1
		 */
		public abstract void startDownload(int fileSize);

		/**
		 * 收到一段数据
		 * 
		 * @param count 本段字节数
		 */
		public abstract void downloading(int fileSize, int count);

		/**
		 * 下载结束
		 * 
		 * @param flag 是否成功
		 * @param response 服务器的响应信息或错误信息
		 */
		public abstract void endDownload(boolean flag, String response);
	}

	/**
	 * 下载文件(阻塞)，进度交给oper；读写出错时先通知oper再抛出
	 * 
	 * @param timeout 连接与读取超时(毫秒)
	 */
	public static void httpDownload(String url, String fileName, int timeout, DownloadOper oper) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// This call sends the request. Any status other than 200 ends with endDownload(false,
			// …) carrying code and message, for example "404 Not Found", with no file written and
			// no exception.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				oper.endDownload(false, code + " " + conn.getResponseMessage());
				return;
			}
			// -1 when the server sends no length.
			int fileSize = conn.getContentLength();
			oper.startDownload(fileSize);
			File file = new File(fileName);
			// A bare file name has no parent directory to create.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					// Passes only this chunk's size, at most 8192 bytes; the caller sums the
					// chunks to track progress.
					oper.downloading(fileSize, count);
				}
			} finally {
				// Both streams are closed even when a read or write fails.
				out.close();
				in.close();
			}
			oper.endDownload(true, conn.getResponseMessage());
		} catch (IOException e) {
			// The callback hears of the failure first, then the exception still reaches the
			// caller.
			oper.endDownload(false, e.getMessage());
			throw e;
		} finally {
			conn.disconnect();
		}
	}
}
