/*
 * Shows the user's QR-code business card: the name and phone come from shared preferences, the
 * head icon comes from a local file or a default drawable, and the QR image comes from a cached
 * JPEG on external storage or is downloaded and then cached. Once the QR bitmap is loaded,
 * mixQrCodeImage scales it to a fixed square and draws the head icon and a shadowed rounded border
 * onto its centre. The result is shown and can be saved to the album from a long-press menu. The
 * helpers share one Canvas and Paint, so each one rebinds the canvas and leaves paint state behind
 * for the next.
 */
package com.unicom.zing.qrgo.activities.setting;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.common.ConstantParam;
import com.unicom.zing.qrgo.util.ImageUtil;
import com.unicom.zing.qrgo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class MyQrCodeActivity extends BaseActivity implements View.OnClickListener {
	private static final int COLOR_HEAD_ICON_BORDER = 0x4F0A0204;
	private static final int QR_CODE_IMG_SIZE = Util.dp2px(250);
	private static final int HEAD_INNER_SIZE = Util.dp2px(45);
	private static final int HEAD_AREA_OUTER_SPACE = Util.dp2px(10);
	private static final int HEAD_OUTER_SIZE = Util.dp2px(50);

	private ImageView btnLeft;
	private TextView title;
	private TextView userName;
	private TextView userPhone;
	private ImageView qrImage;
	private ImageView headIcon;
	/**
	 * Composed QR-plus-icon bitmap; null until mixing runs, and it is what the save menu and the
	 * permission callback write to the album.
	 */
	private Bitmap mMixedBitmap;
	private Handler mHandler = new Handler();
	private Bitmap mOriginQrBitmap;
	private Bitmap mHeadIconBitmap;
	/**
	 * Shared by every draw helper; each helper calls setBitmap on it, so after a helper returns
	 * the canvas points at that helper's bitmap, not at mMixedBitmap.
	 */
	private Canvas mCanvas = new Canvas();
	private Paint mPaint = new Paint();
	public String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An explicit "URL" extra wins; the stored qrImageUrl is only the fallback, and neither is
		// used when the cached QR file already exists.
		url = getIntent().getStringExtra("URL");
		if (TextUtils.isEmpty(url)) {
			url = application.getUserInfo().get("qrImageUrl");
		}
		setContentView(R.layout.aty_qrcode);
		init();
	}

	private void init() {
		findView();
		btnLeft.setOnClickListener(this);
		title.setText("二维码名片");
		userName.setText((CharSequence) application.getSharedInfo("userInfo").get("userName"));
		userPhone.setText((CharSequence) application.getSharedInfo("userLogin").get("userPhoneNum"));
		changUserHead();
		getOriginQrImage();
	}

	private void initAfterQrImageLoadFinish() {
		if (mOriginQrBitmap != null) {
			// Posting to the Handler created with the activity defers mixing to a later
			// main-looper message, so it runs after onCreate returns and never on the AsyncTask
			// thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mixQrCodeImage();
					displayMixedQrImage();
					setQrImageSaveAble();
				}
			});
		}
	}

	private void setQrImageSaveAble() {
		// The menu is only registered after mixing, so a long-press can offer "保存" only once
		// mMixedBitmap exists; item id 0 is matched in onContextItemSelected.
		qrImage.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, 0, 0, "保存");
			}
		});
	}

	private void displayMixedQrImage() {
		qrImage.setImageBitmap(mMixedBitmap);
	}

	private void getOriginQrImage() {
		// Same cache path that LoadQRImage writes after a download, so a downloaded code is read
		// from disk on later visits.
		String qrImagePath = Environment.getExternalStorageDirectory() + "/QRCodeGo2/QRCodeImage.jpg";
		File temp = new File(qrImagePath);
		if (temp.exists()) {
			try {
				// If decodeStream returns null (for example an unreadable file), the null check in
				// initAfterQrImageLoadFinish skips mixing and no QR image is shown.
				mOriginQrBitmap = BitmapFactory.decodeStream(new FileInputStream(temp));
				initAfterQrImageLoadFinish();
			} catch (FileNotFoundException e) {
				Util.i("保存二维码图片失败");
			}
		} else {
			new LoadQRImage().execute(url);
		}
	}

	private void findView() {
		btnLeft = (ImageView) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.txt_title);
		userName = (TextView)findViewById(R.id.txt_qr_username);
		userPhone = (TextView)findViewById(R.id.txt_qr_phone);
		qrImage = (ImageView)findViewById(R.id.img_qr_pic);
		headIcon = (ImageView)findViewById(R.id.img_head);
	}


    /**
     * 加载用户头像，本地没有头像时使用默认头像。
     */
    private void changUserHead() {
        String local_headImageUrl = Environment.getExternalStorageDirectory() + "/QRCodeGo2/HeadImage.jpg";
        File temp = new File(local_headImageUrl);
        if (temp.exists()) {
            Util.i("has user head icon.");
            try {
                mHeadIconBitmap = BitmapFactory.decodeStream(new FileInputStream(temp));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Util.i("no user head icon.");
            Drawable drawable = getResources().getDrawable(R.drawable.img_default_head);
            // The cast holds only if img_default_head resolves to a BitmapDrawable.
            mHeadIconBitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        headIcon.setImageBitmap(mHeadIconBitmap);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btnLeft.getId()) {
			finish();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Menu item id 0 is the "保存" entry added in setQrImageSaveAble.
			ImageUtil.saveToAlbum(this, mMixedBitmap);
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void mixQrCodeImage() {
		if (mOriginQrBitmap != null) {
			drawOriginQrBitmap();
			Bitmap finalHeadIconBitmap = drawHeadIconBitmap();
			Bitmap mBorderBitmap = drawHeadIconBorderBitmap();
			// drawHeadIconBorderBitmap left the shared paint in stroke style with a shadow layer,
			// so a fresh Paint keeps those from applying to the two bitmaps drawn below.
			mPaint = new Paint();
			// Both offsets centre a bitmap in the QR square; with sizes of 250, 45, 50 and 10
			// pixels, the icon goes at (250-45)/2 = 102.5 and the 60-pixel border at (250-60)/2 =
			// 95.
			float innerPosition = (QR_CODE_IMG_SIZE - HEAD_INNER_SIZE) / 2f;
			float outerPosition = (QR_CODE_IMG_SIZE - (HEAD_OUTER_SIZE + HEAD_AREA_OUTER_SPACE)) / 2f;
			// Rebinding is needed because the two helpers above left mCanvas pointing at their own
			// bitmaps.
			mCanvas.setBitmap(mMixedBitmap);
			mCanvas.drawBitmap(finalHeadIconBitmap, innerPosition, innerPosition, mPaint);
			// The border is drawn after the icon so its ring covers the icon's edges.
			mCanvas.drawBitmap(mBorderBitmap, outerPosition, outerPosition, mPaint);
		}
	}

	private void drawOriginQrBitmap() {
		// scale original qr code image.
		int mOriginQrBitmapWidth = mOriginQrBitmap.getWidth();
		int mOriginQrBitmapHeight = mOriginQrBitmap.getHeight();
		// Width and height are scaled separately, so a non-square source is stretched: a 500x400
		// image gets factors 0.5 and 0.625 to fill 250x250.
		float mOriginQrScaleWidth = (float) QR_CODE_IMG_SIZE / mOriginQrBitmapWidth;
		float mOriginQrScaleHeight = (float) QR_CODE_IMG_SIZE / mOriginQrBitmapHeight;
		Matrix mOriginQrMatrix = new Matrix();
		mOriginQrMatrix.postScale(mOriginQrScaleWidth, mOriginQrScaleHeight);

		// initialize mMixedBitmap
		mMixedBitmap = Bitmap.createBitmap(QR_CODE_IMG_SIZE, QR_CODE_IMG_SIZE, Bitmap.Config.ARGB_8888);

		// draw original qr code bitmap.
		mCanvas.setBitmap(mMixedBitmap);
		mCanvas.drawBitmap(mOriginQrBitmap, mOriginQrMatrix, mPaint);
	}

	private Bitmap drawHeadIconBorderBitmap() {
		// draw border of head icon.
		float paddingPosition = HEAD_AREA_OUTER_SPACE / 2f + (HEAD_OUTER_SIZE - HEAD_INNER_SIZE) / 4f;
		int radius = 10;
		float borderWidth = (HEAD_OUTER_SIZE - HEAD_INNER_SIZE) / 2f;
		float innerRadius = radius - borderWidth / 2f;
		int totalSize = HEAD_OUTER_SIZE + HEAD_AREA_OUTER_SPACE;
		Bitmap mBorderBitmap = Bitmap.createBitmap(totalSize, totalSize, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBorderBitmap);

		// draw outer border of head icon.
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(borderWidth);
		// The soft shadow uses the remaining margin of the 60-pixel bitmap around the ring.
		mPaint.setShadowLayer(3, 0, 3, COLOR_HEAD_ICON_BORDER);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFFFFFFF);
		mCanvas.drawRoundRect(new RectF(paddingPosition, paddingPosition, totalSize - paddingPosition, totalSize - paddingPosition),
				radius, radius, mPaint);

		// draw inner border of head icon.
		mPaint.setStrokeWidth(1);
		mPaint.setShadowLayer(0, 0, 0, 0);
		mPaint.setColor(0xFFCFCFCF);
		// This one-pixel grey line traces the ring's inner edge, the line where the head icon
		// begins.
		mCanvas.drawRoundRect(
				new RectF(borderWidth / 2 + paddingPosition, borderWidth / 2 + paddingPosition, totalSize - paddingPosition - borderWidth
						/ 2, totalSize - paddingPosition - borderWidth / 2), innerRadius, innerRadius, mPaint);
		return mBorderBitmap;
	}

	private Bitmap drawHeadIconBitmap() {
		// scale head icon.
		int mHeadIconBitmapWidth = mHeadIconBitmap.getWidth();
		int mHeadIconBitmapHeight = mHeadIconBitmap.getHeight();
		float mHeadIconScaleWidth = (float) HEAD_INNER_SIZE / mHeadIconBitmapWidth;
		float mHeadIconScaleHeight = (float) HEAD_INNER_SIZE / mHeadIconBitmapHeight;
		Matrix mHeadIconMatrix = new Matrix();
		mHeadIconMatrix.postScale(mHeadIconScaleWidth, mHeadIconScaleHeight);

		// initialize final head icon bitmap.
		Bitmap finalHeadIconBitmap = Bitmap.createBitmap(HEAD_INNER_SIZE, HEAD_INNER_SIZE, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(finalHeadIconBitmap);

		// draw a whole white bitmap, because maybe there is some transparent
		// area in head icon bitmap.
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setStyle(Paint.Style.FILL);
		mCanvas.drawRect(new RectF(0, 0, HEAD_INNER_SIZE, HEAD_INNER_SIZE), mPaint);
		mCanvas.drawBitmap(mHeadIconBitmap, mHeadIconMatrix, mPaint);
		return finalHeadIconBitmap;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case ConstantParam.SAVE_IMG_TO_ALBUM:
			// When the album-save permission request is granted, this repeats the save with the
			// current mixed bitmap; a denial or an empty result saves nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ImageUtil.saveToAlbum(this, mMixedBitmap);
			}
			break;

		default:
			break;
		}
	}

	class LoadQRImage extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			// Runs off the main thread; a null return (failed download) is handled in
			// onPostExecute.
			return ImageUtil.getBitmapFromUrl(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// On a null result nothing is cached or mixed, and the QR view stays unset.
			if (result != null) {
				mOriginQrBitmap = result;
				String qrImagePath = Environment.getExternalStorageDirectory() + "/QRCodeGo2/QRCodeImage.jpg";
				// Caching before mixing lets getOriginQrImage skip the network next time.
				ImageUtil.saveJpegBitmap(mOriginQrBitmap, qrImagePath);
				initAfterQrImageLoadFinish();
			}
		}
	}
}
