/*
 * Builds QR bitmaps through Code2DUtil, optionally adds a centred icon on a white rounded plate,
 * and returns the result as a Bitmap, as a base64 string, or through a JavaScript callback on
 * AGXBWebViewActivity. In the synchronous path, getQrBitmap stores the sizes in fields, creates
 * the QR and icon bitmaps and composes them into comnBmp, which getQrBase64 then encodes. In the
 * asynchronous path, startCreateQr stores the same fields and runs LoadComnQr; its background step
 * builds both bitmaps, onPostExecute composes them, and message 0 makes MyHandler encode comnBmp
 * and call back. compBitmap reads the qrW/qrH fields, so these must be set first.
 */
package com.unicom.zing.qrgo.jsNative.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.Code2DUtil;
import com.unicom.zing.qrgo.util.ImageUtil;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.core.AsyncTask;

import org.apache.commons.lang3.StringUtils;

/**
 * 生成二维码，把二维码图片和icon图片进行合成
 */

public class QrCreator {
	
    private static final String TAG = QrCreator.class.getName();
    /**
     * This is the default QR side in pixels, used whenever a requested side is zero or negative.
     */
    private static final int QR_CODE_IMG_SIZE = Util.dp2px(256);//二维码的大小，宽等于高
    private static final int ICON_IMG_SIZE_DP = 45;
    /**
     * This is the default icon side in pixels, used by the base64 icon path when the requested
     * size is zero or negative.
     */
    private static final int ICON_IMG_SIZE = Util.dp2px(ICON_IMG_SIZE_DP);//icon默认的大小，宽等于高
    /**
     * ICON_SPACE is added to each icon side to size the white plate, and the icon is drawn at half
     * of it. For example, a 100×100 px icon with a 12 px space gives a 112×112 plate with the icon
     * at (6,6).
     */
    private static final int ICON_SPACE = Util.dp2px(6);//icon与白板边缘的间隔
    
    /**
     * This is the JavaScript function name passed to doJsCallback once asynchronous generation
     * finishes.
     */
    private String callback;
    private String QrTag = "QR";
    private String IconTag = "ICON";
    private ImageView iv;
    private Bitmap mQrBitmap;
    private Bitmap mIconBitmap;
    /**
     * comnBmp holds the last composed bitmap. compBitmap, getQrBitmap and onPostExecute write it,
     * and getQrBase64 and MyHandler encode it.
     */
    private Bitmap comnBmp;
    private Canvas mcanvas = new Canvas();
    private Paint mPaint = new Paint();
    private Handler handler;
    private AGXBWebViewActivity mActivity;
    /**
     * qrH, qrW, iconH and iconW hold the requested sizes. They are set by getQrBitmap or
     * startCreateQr before any work, and LoadComnQr reads them from its background thread.
     */
    private int qrH ;
    private int qrW ;
    private int iconH;
    private int iconW;

    /**
     * The callback handler and the save methods dereference mActivity, so this constructor only
     * suits calls that avoid them.
     */
    public QrCreator() {
    	handler = new MyHandler();
    }
    
    public QrCreator(AGXBWebViewActivity mActivity){
    	this.mActivity = mActivity;
    	handler = new MyHandler();
    }

    public QrCreator(AGXBWebViewActivity mActivity, String callback) {
		this.mActivity = mActivity;
		this.callback = callback;
		handler = new MyHandler();
	}
    
    /**
     * 生成二维码位图，宽高不大于0时使用默认大小
     */
    private Bitmap createQrBmp(String data,int QrH, int QrW) {
    	// Null data yields null, and compBitmap then also returns null.
    	Bitmap qrBitmap = null;
        if (data == null) return qrBitmap;
        
        //生成二维码
		// 如果宽高有设置指定宽高，则使用设置的宽高
        qrBitmap = Code2DUtil.create2DCodeNoBoader(data, QrH <= 0 ? QR_CODE_IMG_SIZE
				: Util.dp2px(QrH), QrW <= 0 ? QR_CODE_IMG_SIZE : Util
				.dp2px(QrW));
        return qrBitmap;
    }
    
    /**
     * 单线程创建二维码，返回JPEG图片的base64字符串
     * @param data
     * @return
     */
    public String createQrStr(String data,int QrH, int QrW){
    	// This produces a plain QR without an icon, encoded as JPEG at quality 100 on one line
    	// (NO_WRAP). If no bitmap is made, it returns null. It also overwrites mQrBitmap.
    	mQrBitmap = createQrBmp(data,QrH,QrW);
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	String imageURL = null;
    	if (mQrBitmap != null) {
    		try {
    			mQrBitmap.compress(CompressFormat.JPEG, 100, baos);
    			imageURL = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    		} finally {
    			if (baos != null) {
    				try {
    					baos.flush();
    					baos.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    	return imageURL;
    }
    
    /**
     * 将二维码和icon合成
     * @param result 二维码
     * @param icon logo
     * @return
     */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Bitmap compBitmap(Bitmap result, Bitmap icon) {
        // A null QR gives null, and a null icon returns the QR untouched. A zero-size QR gives
        // null, while a zero-size icon returns the QR untouched.
        if (result == null) {
            return null;
        }
        //判断给定的bitmap是否有效
        if (icon == null) {
            return result;
        }
        int qrHeight = result.getHeight();
        int qrWidth = result.getWidth();
        int iconHeight = icon.getHeight();
        int iconWidth = icon.getWidth();
        if (qrHeight == 0 || qrWidth == 0) {
            return null;
        }
        if (iconHeight == 0 || iconWidth == 0) {
            return result;
        }

		// 当二维码宽或高大于设置的宽或高时，需要对二维码按设置的宽或高进行缩放
        Canvas comCanvas = new Canvas();
        Paint paint = new Paint();
        // The output keeps the source QR's pixel dimensions even when the drawing below is scaled.
        Bitmap comBmp = Bitmap.createBitmap(qrWidth,qrHeight, Bitmap.Config.ARGB_8888);
        Matrix qrMatrix = new Matrix();
        float calc = 1;
        // Scaling applies only when one side is strictly longer than the other and exceeds the
        // matching field, so a square QR keeps calc 1. For example, a 600×400 QR with qrW 300
        // gives 0.5.
        if(qrWidth>qrHeight&&qrWidth>qrW){
        	calc = (float)qrW/qrWidth;
        } else if (qrHeight>qrWidth&&qrHeight>qrH){
        	calc = (float)qrH/qrHeight;
        }
        comCanvas.setBitmap(comBmp);
        qrMatrix.postScale(calc, calc);
        comCanvas.drawBitmap(result, qrMatrix, paint);
        
        // icon外白板的大小
        int newIconHeight;
        int newIconWidth;
        
        if (iconHeight >= iconWidth) {
        	newIconHeight = iconHeight + ICON_SPACE;
        	newIconWidth = iconWidth + ICON_SPACE;
        } else {
        	newIconWidth = iconWidth + ICON_SPACE;
        	newIconHeight = iconHeight + ICON_SPACE;
        }
        Paint iconPaint = new Paint();
        iconPaint.setColor(Color.WHITE);
        Bitmap iconWhiteBmp = Bitmap.createBitmap(newIconWidth,newIconHeight, Bitmap.Config.ARGB_8888);
        Canvas iconCanvas = new Canvas();
        iconCanvas.setBitmap(iconWhiteBmp);
        // The corner radius is newIconWidth/15 in integer division, so a 112 px plate gets 7.
        iconCanvas.drawRoundRect(0, 0, newIconWidth, newIconHeight, newIconWidth/15,newIconWidth/15, iconPaint);
        iconCanvas.drawBitmap(icon, ICON_SPACE / 2, ICON_SPACE / 2, paint);
        
        //合成，白板居中
        float top = (float) (qrHeight - newIconHeight) / 2;
        float left = (float) (qrWidth - newIconWidth) / 2;
        comCanvas.drawBitmap(iconWhiteBmp, left, top, paint);
        comnBmp = comBmp;
        return comBmp;
    }
    
    /**
     * PNG is lossless, so the quality argument has no effect. A null bitmap returns null.
     */
    public String bmpToStr(Bitmap comnBmp) {

    	String imageURL = null;

    	if (comnBmp != null) {
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		try {
    			comnBmp.compress(CompressFormat.PNG, 100, baos);
    			byte[] bytes = baos.toByteArray();
    			imageURL = Base64.encodeToString(bytes, Base64.NO_WRAP);
    		} finally {
    			if (baos != null) {
    				try {
    					baos.flush();
    					baos.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}

    	return imageURL;
    }
    
 // logo string
 	private Bitmap getIconBitmapFromStr(String iconStr, int iconH, int iconW) {

 		Bitmap iconBitmap = null;

 		// A valid URL is downloaded. Anything else is treated as base64, optionally preceded by a
 		// "data:...," prefix.
 		if (URLUtil.isValidUrl(iconStr)) {
 			iconBitmap = getBitmapFromUrl(iconStr, iconH, iconW);
 		} else {
 			// The sizes are worked out before the blank check, and a blank string still returns
 			// null.
 			int needsHeight = iconH <= 0 ? ICON_IMG_SIZE : Util.dp2px(iconH);
 			int needsWidth = iconW <= 0 ? ICON_IMG_SIZE : Util.dp2px(iconW);
 			if (StringUtils.isBlank(iconStr))
 				return null;
 			LogUtil.i("get bitmap from string:" + iconStr);
 			BitmapFactory.Options ops = new BitmapFactory.Options();
 			/* 生成默认大小的空白位图 */
 			iconBitmap = Bitmap
 					.createBitmap(needsWidth, needsHeight, Config.ARGB_8888);
 			Bitmap temp;
 			/* 生成指定宽高的位图于空白位图中 */
 			String[] iconStrs = iconStr.split(",");
 			try {
 				byte[] bytes = Base64.decode(iconStrs.length > 1 ? iconStrs[1]
 						: iconStr, Base64.DEFAULT);
 				temp = BitmapFactory
 						.decodeByteArray(bytes, 0, bytes.length, ops);
 			} catch (IllegalArgumentException e) {
 				e.printStackTrace();
 				LogUtil.e("invalid Base64 codes");
 				return null;
 			}
 			if (temp == null)
 				return null;
 			// After decoding, the options hold the decoded image size.
 			int height = ops.outHeight;
 			int width = ops.outWidth;
 			Matrix iconMatrix = new Matrix();
 			Canvas iconCanvas = new Canvas();
 			Paint iconPaint = new Paint();
 			float calc = 1;
 			if (width >= height && width > needsWidth) {
 				calc = (float) needsWidth / width;
 			} else if (height > width && height > needsHeight) {
 				calc = (float) needsHeight / height;
 			}
 			iconCanvas.setBitmap(iconBitmap);
 			iconMatrix.postScale(calc, calc);
 			iconCanvas.drawBitmap(temp, iconMatrix, iconPaint);
 		}
 		return iconBitmap;
 	}
 	
 	// logo pic url
 	private Bitmap getBitmapFromUrl(String iconUrl, int iconH, int iconW) {
 		// Unlike the base64 path, this path substitutes no default when a size is zero or
 		// negative.
 		int needsHeight = Util.dp2px(iconH);
 		int needsWidth = Util.dp2px(iconW);
 		Bitmap bitmap = null;
 		if (StringUtils.isBlank(iconUrl))
 			return null;
 		HttpURLConnection c = null;
 		try {
 			LogUtil.i("get bitmap from url:" + iconUrl);
 			// The download runs on the calling thread, so getQrBitmap blocks while an icon URL is
 			// fetched.
 			c = (HttpURLConnection) new URL(iconUrl).openConnection();
 			BitmapFactory.Options ops = new BitmapFactory.Options();
 			/* 生成默认大小的空白位图 */
 			bitmap = Bitmap.createBitmap(needsWidth, needsHeight,
 					Config.ARGB_8888);
 			Bitmap temp = BitmapFactory.decodeStream(c.getInputStream(),
 					null, ops);
 			/* 生成指定宽高的位图于空白位图中 */
 			int height = ops.outHeight;
 			int width = ops.outWidth;
 			Matrix matrix = new Matrix();
 			Canvas iconCanvas = new Canvas();
 			Paint iconPaint = new Paint();
 			float calc = 1;
 			if (width >= height && width > needsWidth) {
 				calc = (float) needsWidth / width;
 			} else if (height > width && height > needsHeight) {
 				calc = (float) needsHeight / height;
 			}
 			iconCanvas.setBitmap(bitmap);
 			matrix.postScale(calc, calc);
 			iconCanvas.drawBitmap(temp, matrix, iconPaint);
 		} catch (Exception e) {
 			// Every failure is only logged. An exception thrown after the blank bitmap exists
 			// leaves that transparent bitmap as the result, not null.
 			Log.e(TAG, "get image bitmap from url failed!", e);
 		} finally {
 			if (c != null) {
 				c.disconnect();
 			}
 		}
 		return bitmap;
 	}
 	
 	/**
 	 * Each call returns a new task.
 	 */
 	public LoadComnQr getTask(){
		LoadComnQr task =  new LoadComnQr();
		return task;
	}
	public void setIv(ImageView iv){
		this.iv = iv;
	}
	
    public class LoadComnQr extends AsyncTask<String, Void, Bitmap[]> {

		@Override
		protected Bitmap[] doInBackground(String... params) {
			// params[0] is the QR data and params[1] is the icon string, in the order
			// startCreateQr passes them.
			Bitmap[] maps = new Bitmap[2];
			mQrBitmap = createQrBmp(params[0],qrH,qrW);
			maps[0] = mQrBitmap;
			mIconBitmap = getIconBitmapFromStr(params[1], iconH,iconW);
			maps[1] = mIconBitmap;
			return maps;
		}
		
		@Override
		protected void onPostExecute(Bitmap[] result) {
			if(result != null){
				// The composed result is stored in comnBmp before the message is sent, because
				// MyHandler encodes that field.
				Bitmap bitmap = comnBmp = compBitmap(result[0], result[1]);
				// Draws into a canvas with no target bitmap attached; the usable result is
				// comnBmp, the QR alone when there is no icon.
				if (bitmap != null)
					mcanvas.drawBitmap(bitmap, 0, 0, mPaint);
				// Message 0 is sent even when composing gave null, so the callback still fires.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
    }
    
    /**
	 * 生成一个带背景、文字和二维码三个部分的二维码，并保存到相册
	 * @params urlparam 二维码内容
	 * @params iconUrl icon图标
	 * @params reServiceName 二维码上方的文字
	 * @params text 二维码下方的文字
	 */
	public void saveQrcodeWithBackPicture(String urlparam, String iconUrl, String reServiceName, String text) {

		// The background width is converted to dp. The QR takes 3/5 of it and the icon 7.5%: a 400
		// dp background gives a 240 QR and a 30 icon.
		Bitmap backGround = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.qrcode_background);
		float groundWidth = Util.px2dp(mActivity, backGround.getWidth());
		int qrCodeWidth = (int) (groundWidth * 3 / 5);
		int iconWidth = (int) (groundWidth * 0.075f);
		Bitmap mQrBitmap = getQrBitmap(urlparam, qrCodeWidth, qrCodeWidth, iconUrl, iconWidth, iconWidth);
		Bitmap mSaveBitmap = qrcodeWithBackground(mQrBitmap, backGround, reServiceName, text);
		ImageUtil.saveBmpToAlbum(mActivity, mSaveBitmap);
	}
    
    /**
	 * 将二维码置于背景图片上，并加上字体
	 * 
	 * @param qrcodeBmp
	 * @param groundBmp
	 * @param queueName
	 * @param menuTxt
	 * @return
	 */
	public Bitmap qrcodeWithBackground(Bitmap qrcodeBmp, Bitmap groundBmp, String queueName, String menuTxt) {

		// A null background returns the QR, and a null or zero-size QR is replaced by the
		// background alone.
		if (groundBmp == null)
			return qrcodeBmp;

		//判断给定的bitmap是否有效
		if (qrcodeBmp == null) {
			qrcodeBmp = groundBmp;
		} else {
			int qrHeight = qrcodeBmp.getHeight();
			int qrWidth = qrcodeBmp.getWidth();
			int groundHeight = groundBmp.getHeight();
			int groundWidth = groundBmp.getWidth();
			if (qrHeight == 0 || qrWidth == 0) {
				qrcodeBmp = groundBmp;
			} else if (groundHeight == 0 || groundWidth == 0) {
				// The QR is returned as is when the background has no size.
			} else {

				Bitmap saveBmp = Bitmap.createBitmap(groundWidth, groundHeight, Config.ARGB_8888);
				Canvas comCanvas = new Canvas(saveBmp);
				Paint paint = new Paint();
				comCanvas.drawBitmap(groundBmp, 0, 0, paint);
				paint.setAntiAlias(true);
				// The QR is centred horizontally with its top at 1/5 of the height. The white,
				// centred text is 1/20 of the height, with baselines at 1/6 and 7/10. For example,
				// a height of 1000 gives a QR top of 200, baselines of 166 and 700, and text size
				// 50.
				int left = (groundWidth - qrWidth) / 2;
				int top = (int) (groundHeight / 5);
				comCanvas.drawBitmap(qrcodeBmp, left, top, paint);

				// setting font
				// align
				paint.setTextAlign(Paint.Align.CENTER);
				// size
				paint.setTextSize(groundHeight / 20.0f);
				// color
				paint.setColor(Color.WHITE);

				// 绘制文本
				int txtLeft = (int) (groundWidth / 2);
				int txtTop = (int) (groundHeight / 6);
				comCanvas.drawText(queueName, txtLeft, txtTop, paint);
				txtTop = (int) (groundHeight * 7 / 10);
				comCanvas.drawText(menuTxt, txtLeft, txtTop, paint);
				qrcodeBmp = saveBmp;
			}
		}
		return qrcodeBmp;
	}
    
    public Bitmap getQrBitmap(String data,int QrH,int QrW,String iconStr,int iconH,int iconW){
    	// These fields are set before compBitmap runs, because it scales against qrW/qrH.
    	qrH = QrH;
    	qrW = QrW;
    	this.iconH = iconH;
    	this.iconW = iconW;
    	Bitmap bitmap = null;
    	Bitmap[] maps = new Bitmap[2];
    	mQrBitmap = createQrBmp(data,qrH,qrW);
		maps[0] = mQrBitmap;
    	mIconBitmap = getIconBitmapFromStr(iconStr, iconH,iconW);
		maps[1] = mIconBitmap;
		bitmap = comnBmp = compBitmap(maps[0], maps[1]);
		if (bitmap != null)
			mcanvas.drawBitmap(bitmap, 0, 0, mPaint);
		return comnBmp;
    }
    /**
     * 返回一个被转换base64的字符串
     * @param data
     * @return
     */
    public String getQrBase64(String data,int QrH,int QrW,String iconStr,int iconH,int iconW){
    	String comnStr = null;
    	getQrBitmap(data, QrH, QrW, iconStr, iconH, iconW);
		comnStr = bmpToStr(comnBmp);
		// The quotes make the result a JavaScript string literal. A null comnBmp yields the text
		// "null" inside it.
		comnStr = "'data:image/png;base64," + comnStr + "'";
		return comnStr;
    }
    /**
     * 开始异步生成二维码
     */
    public void startCreateQr(final String data, final int QrH, final int QrW, String iconStr, final int iconH, final int iconW){
    	// This returns at once, and the result arrives later through MyHandler and doJsCallback.
    	LoadComnQr task = getTask();
    	qrH = QrH;
    	qrW = QrW;
    	this.iconH = iconH;
    	this.iconW = iconW;
    	task.execute(data,iconStr);
    }

	/**
	 * Runs on the main thread, wherever the QrCreator is made (the JS bridge's thread has no
	 * looper); the WebView JavaScript callback needs it.
	 */
	public class MyHandler extends Handler{
		MyHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg){
			// Only what 0 is handled, and other codes are ignored.
			if(msg.what == 0){
				String comnStr = bmpToStr(comnBmp);
				comnStr = "'data:image/png;base64," + comnStr + "'";
				mActivity.doJsCallback(callback, comnStr);
			}
		}
		
	}
	
	public void saveQrToAlbum(String data) {

		saveQr(data);
	}

	private void saveQr(String data) {

		String[] dataSplit = data.split(",");
		// Text after the first comma is taken as the payload, so a data URL prefix is skipped.
		// Data that cannot be decoded returns silently without saving.
		byte[] imgBytes = Base64.decode(dataSplit.length > 1 ? dataSplit[1] : data, Base64.NO_WRAP);
		Bitmap temp = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
		if (temp == null)
			return;
		ImageUtil.saveToAlbum(mActivity, temp);
	}

}
