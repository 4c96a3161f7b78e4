/*
 * Image helpers: a classpath properties file configures the image loader, and the methods turn
 * byte arrays, URLs and Bitmaps into images or JPEG files. getDefaultImageLoaderConfigBuilder
 * reads each loader setting through the getConfig accessors, which share the props table filled
 * once in the static block. Given a Bitmap, the save methods share one path: delete an existing
 * target file or create its parent directories, compress at JPEG quality 100, and, for the album
 * variants, tell the media scanner about the file.
 */
package com.unicom.zing.qrgo.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.common.ConstantParam;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * 图片处理工具类.
 *
 */
public class ImageUtil {
	
	public static final String LOG_TAG = ImageUtil.class.getSimpleName();
	
	/**
	 * Filled once when the class loads; an IOException while loading is swallowed, so lookups then
	 * fall back to their defaults.
	 */
	private static Properties props = new Properties();
	
	static {
		try {
			// The leading slash makes the path absolute, so resolving it through Config.class
			// finds the same resource as this class would.
			props.load(Config.class.getResourceAsStream("/assets/imageLoader.properties"));
		} catch (IOException ex) {
		}
	}

	public static String getConfigStr(String key) {
		return props.getProperty(key, null);
	}
	
	/**
	 * The default is a string so it goes through the same parse as a stored value: with key absent
	 * and default "3" the result is 3, while a non-numeric value throws NumberFormatException.
	 */
	public static int getConfigInt(String key, String defaultVal) {
		return Integer.parseInt(props.getProperty(key, defaultVal));
	}
	
	/**
	 * An absent key reads as 0 through the default "0".
	 */
	public static int getConfigInt(String key) {
		return getConfigInt(key, "0");
	}
	
	/**
	 * 将字节数组转换为相应的图片Bitmap对象.
	 * 
	 * @param buff
	 * @param options
	 *            从字节数组转换为图片对象的相关参数
	 * @return
	 */
	public static Bitmap getBitmapFromBytes(byte[] buff, BitmapFactory.Options options) {
		Bitmap result = null;
		// A null array returns null without decoding.
		if (buff == null) {
			return result;
		}

		int length = buff.length;
		/**
		 * 谷歌文档  BitmapFactory.decodeByteArray（）：
		 * 由一个字节数组图像，它可以是一个由Bitmap.compress或MICROSOFT Windows Bitmap文件格式（.bmp、.dib）的字节数组对象，的位图.
		 */
		result = options != null ? BitmapFactory.decodeByteArray(buff, 0, length, options) : BitmapFactory.decodeByteArray(buff, 0, length);
		// result is also null when BitmapFactory cannot decode the bytes.
		return result;
	}
	
	public static Bitmap getBitmapFromUrl(String imgUrl) {
		// Blank or null URLs return null without opening a connection.
		if (StringUtils.isBlank(imgUrl)) {
			return null;
		}
		HttpURLConnection connection = null;
		Bitmap bitmap = null;
		// A malformed URL, a network error or a stream failure is logged and leaves bitmap null;
		// the finally block disconnects in every case.
		try {
			LogUtil.i("get bitmap from url:" + imgUrl);
			URL url = new URL(imgUrl);
			connection = (HttpURLConnection) url.openConnection();
			bitmap = BitmapFactory.decodeStream(connection.getInputStream());
		} catch (Exception e) {
			Log.e(LOG_TAG, "get image bitmap from url failed!", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return bitmap;
	}
	
	/**
	 * A null bitmap means removal: any existing file at pathName is deleted and nothing is
	 * written.
	 */
	public static void saveJpegBitmap(Bitmap bitmap, String pathName) {
		File file = new File(pathName);
		if (bitmap == null) {
			if (file.exists()) {
				file.delete();
			}
		} else {
			// mkdirs also returns false when the directories already exist, so that case is only
			// logged and writing goes ahead.
			if (file.exists()) {
				file.delete();
			} else {
				if (!file.getParentFile().mkdirs()) {
					Util.i("创建父目录失败！");
				}
			}
			try {
				BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
				// An IOException from opening or writing is printed and not rethrown, so the
				// caller gets no signal that the file was not written.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取ImageLoaderConfiguration配置的builder
	 * @return
	 */
	public static ImageLoaderConfiguration.Builder getDefaultImageLoaderConfigBuilder(){
		// Only threadPoolSize has a non-zero default (3); every other numeric setting reads as 0
		// when absent.
		Context ctx = QRGApplication.getContext();
		int threadPoolSize = getConfigInt("threadPoolSize", "3");
		// This value is an offset from Thread.NORM_PRIORITY (5), so a configured -2 gives priority
		// 3.
		int threadPriority = getConfigInt("threadPriority");
		int memoryCache = getConfigInt("memoryCache");
		int memoryCacheSize = getConfigInt("memoryCacheSize");
		int discCacheSize = getConfigInt("discCacheSize");
		String discCacheFileNameGenerator = getConfigStr("discCacheFileNameGenerator");
		FileNameGenerator fileNameGenerator = null;
		// Any failure here, including an absent key (Class.forName on null throws) or a class that
		// is not a FileNameGenerator, falls back to Md5FileNameGenerator below.
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(discCacheFileNameGenerator);
			fileNameGenerator = (FileNameGenerator) cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fileNameGenerator == null) {
			fileNameGenerator = new Md5FileNameGenerator();
		}
		// Must match a QueueProcessingType constant name exactly: valueOf below throws
		// IllegalArgumentException for an unknown name and NullPointerException when the key is
		// absent.
		String tasksProcessingOrder = getConfigStr("tasksProcessingOrder");
		int discCacheFileCount = getConfigInt("discCacheFileCount");
		int connectTimeout = getConfigInt("connectTimeout");
		int readTimeout = getConfigInt("readTimeout");
		
		String imageCacheDir = getConfigStr("imageCacheDir");
		File cacheDir = StorageUtils.getOwnCacheDirectory(ctx, imageCacheDir);
		return new ImageLoaderConfiguration.Builder(ctx)
				.threadPoolSize(threadPoolSize)
				.threadPriority(Thread.NORM_PRIORITY + threadPriority)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(memoryCache))
				.memoryCacheSize(memoryCacheSize)
				.discCacheSize(discCacheSize)
				.discCacheFileNameGenerator(fileNameGenerator)
				.tasksProcessingOrder(QueueProcessingType.valueOf(tasksProcessingOrder))
				.discCacheFileCount(discCacheFileCount)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.imageDownloader(new BaseImageDownloader(ctx, connectTimeout, readTimeout))
				.writeDebugLogs();
	}
	
	/**
	 * 保存成jpeg格式并添加到相册
	 * @param inputBitmap
	 */
	public static void saveToAlbum(Activity activity, Bitmap inputBitmap) {
		// Without the permission this call only requests it and saves nothing; the caller must
		// retry after it is granted.
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The request code lets the activity match the permission result to this request.
			ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, ConstantParam.SAVE_IMG_TO_ALBUM);
		} else {
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMDDHHmmss");
			String currentDateTime = dateTimeFormat.format(new Date());
			// The name carries the formatted current time, so two saves within the same second map
			// to one file and the second replaces the first.
			File file = new File(Environment.getExternalStorageDirectory() + "/QRCodeGo2/QrImage_" + currentDateTime + ".jpg");
			// 保存到SD卡
			if (file.exists()) {
				file.delete();
			} else {
				if (!file.getParentFile().mkdirs()) {
					Util.i("创建父目录失败！");
				}
			}

			try {
				BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
				inputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 保存到系统媒体库，这样在本地相册才可以看到
			try {
				// insertImage reads the file just written; if it is missing, the
				// FileNotFoundException is caught and the failure tip is shown instead of the
				// success tip.
				MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), "用户二维码", "");
				// 最后通知图库更新
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				ActivityUtil.showTip("成功保存至相册");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ActivityUtil.showTip("保存二维码图片失败");
			}
		}
	}
	
	/**
	 * 保存成jpeg格式并添加到相册
	 * @param bitmap
	 */
		public static void saveBmpToAlbum(Activity activity,Bitmap bitmap) {
			// Same permission flow as saveToAlbum.
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, ConstantParam.SAVE_IMG_TO_ALBUM);
			} else {
				// Millisecond timestamps keep names apart; unlike saveToAlbum this writes into the
				// public Pictures directory and only broadcasts a media scan, with no media store
				// insert and no tip.
				String imgName = String.valueOf(System.currentTimeMillis());
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/QrImage_" + imgName + ".jpg");
				// 保存到SD卡
				if (file.exists()) {
					file.delete();
				} else {
					if (!file.getParentFile().mkdirs()) {
						Util.i("创建父目录失败！");
					}
				}
	
				try {
					BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 最后通知图库更新
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			}
		}
}
