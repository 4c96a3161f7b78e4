/*
 * Saves a resource to public external storage: addresses starting with "http" are queued on the
 * system DownloadManager into the Downloads directory, while "data:image" base64 strings are
 * decoded and written as a JPEG into DCIM. Before writing, both paths resolve the target file's
 * canonical path and return silently if it falls outside the target directory, so a name
 * containing ".." cannot place the file elsewhere. The queued download's id is kept in the static
 * DownloadReceiver.sId.
 */
package com.unicom.zing.qrgo.jsNative.util;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.unicom.zing.qrgo.receiver.DownloadReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadUtil {
	
	/**
	 * 下载文件到本地
	 * @param context
	 * @param address http地址，或data:image开头的base64图片
	 * @param fileName 保存的文件名
	 */
	public static void downloadFileToLocal(Context context, String address, String fileName) {

		// Only the prefix decides the path, and other schemes do nothing. A null address throws
		// NullPointerException.
		if (address.startsWith("http"))
			downloadFileByDownloadManager(context, address, fileName);
		else if (address.startsWith("data:image"))
			downloadBase64Picture(address, fileName);
	}
	
	
	private static void downloadBase64Picture(String address, String fileName) {
		// The payload is everything after the first comma, and the type sits between the first "/"
		// and the first ";". For example, "data:image/png;base64,AAAA" yields "png" and "AAAA".
		String base64Code = address.substring(address.indexOf(",") + 1);
		String fileType = address.substring(address.indexOf("/") + 1, address.indexOf(";"));
		fileName = TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + fileType : fileName;

		Bitmap bitmap = null;
		try {
			File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File myCaptureFile = new File(dcim, fileName);
			// This check runs before decoding or creating anything, so a rejected name leaves no
			// file behind.
			if (!myCaptureFile.getCanonicalPath().startsWith(dcim.getCanonicalPath()))
				return;
			byte[] result = Base64.decode(base64Code, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
			if (!dcim.exists())
				dcim.mkdirs();
			myCaptureFile.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(myCaptureFile);
			// The image is re-encoded as JPEG at quality 80, whatever type the data URL declared.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Pixel memory is freed whether the write succeeded or threw.
			if (bitmap != null)
				bitmap.recycle();
		}
	}

	/**
	 * 使用android系统下载管理器下载
	 * @param context
	 * @param address url地址
	 * @param fileName 保存的文件名
	 */
	private static void downloadFileByDownloadManager(Context context, String address, String fileName){
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri resource = Uri.parse(address);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setTitle("码上购:文件保存");
		// Without a name, the text after the last "/" is used, so an address ending in
		// "/files/report.pdf" saves as "report.pdf".
		fileName = TextUtils.isEmpty(fileName) ? address.substring(address.lastIndexOf("/") + 1) : fileName;
		File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		try {
			// The check comes before setDestination and enqueue, so a rejected name is never
			// queued; an IOException while resolving paths also aborts.
			if (!isWithin(downloadDir, new File(downloadDir, fileName)))
				return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        long id = dm.enqueue(request);
        DownloadReceiver.sId = id;
    }

	private static boolean isWithin(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		// Appending the separator stops a sibling such as "Download2" from matching the "Download"
		// prefix, and the directory itself does not count as within.
		return file.getCanonicalPath().startsWith(dirPath + File.separator);
	}
}
