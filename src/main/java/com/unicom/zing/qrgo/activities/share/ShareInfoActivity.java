/*
 * Lets the user prepare and send a share of a link through the OnekeyShare dialog, with a title,
 * text and cover image taken from the launching intent, an optional title edit and an optional
 * custom cover picked from the gallery and cropped. init reads the intent extras, fills the views
 * and loads the default cover. Every cover change goes through saveBitmap, which writes the bitmap
 * as JPEG to one fixed file on external storage and records its path in coverPath for the share.
 * Gallery pick and share both check the storage-write permission first, and
 * onRequestPermissionsResult resumes the same action once it is granted. Share outcomes are posted
 * through EventBus as messages that onEventMainThread shows as a tip.
 */
package com.unicom.zing.qrgo.activities.share;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.eventBusMessage.ShowShowResultMessage;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.ImageUtil;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.Util;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ShareInfoActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; the permission codes
	 * below travel through a separate callback, so their equal values do not clash.
	 */
	public static final int CAMERA_PICK_CODE = 0;
	public static final int LOCAL_PICK_CODE = 1;
	public static final int PHOTO_CUT_CODE = 2;
	private static final int SHARE_REQUEST = 1, CUSTOM_SHARE_IMG_REQUEST = 2;
	/**
	 * 裁剪后图片的宽(X)和高(Y)
	 */
	public static final int AVATAR_CROP = 140;
	/**
	 * Path under the external storage root; camera output, the gallery copy and the saved cover
	 * all use this one file, so each write replaces the last.
	 */
	public static final String SHARE_COVER_PIC = "/QRCodeGo/ShareCover.jpg";
	private ImageView btnLeft;// 左按钮
	private ImageButton addPic;
	private ImageView imgShareCover, imgCancelPick;
	private Button cancel, commit;
	private TextView title, mShareTitleDisplay;
	private PopupWindow mPopupWindow;
	private View mPopupMenus, mShareEditBlock;
	private EditText edtShareTitle;
	/**
	 * coverPath is set to null when the last save failed, and choseWayToShare passes it as the
	 * image path either way.
	 */
	public String mShareUrl = null, mShareTitleStr = null, coverPath = null;
	/**
	 * Becomes true once a cropped image has been saved, so a default-image download that finishes
	 * later skips its save and keeps the user's cover.
	 */
	private boolean customFlag = false;
	private String mSharePublishUrl = "";
	/**
	 * mIsEditable stays a string and is read with Boolean.parseBoolean, so any value other than
	 * "true" (ignoring case) hides the edit block.
	 */
	private String mIsEditable, shareImgUrl, mDefaultShareImgUrl, mShareTextStr;
	private Bitmap mDefaultShareImg;
	private Handler mHandler = new Handler();

	private String mDefaultTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_share_weixin);
		init();
	}

	private void init() {
		findViews();
		Intent intent = getIntent();
		mShareUrl = intent.getStringExtra("URL");
		mDefaultTitle = getShareTitleFromIntent(intent);
		mDefaultShareImgUrl = intent.getStringExtra("SHARE_IMG");
		mIsEditable = StringUtils.defaultString(intent.getStringExtra("IS_EDITABLE"), "true");
		mShareTitleStr = mDefaultTitle;
		// The Title extra has the form "title&text": "Shop&Come visit" gives the text "Come
		// visit", while "Shop" or "Shop&" makes the text equal to the title.
		if (intent.getStringExtra("Title").split("&").length > 1 && !TextUtils.isEmpty(intent.getStringExtra("Title").split("&")[1])){
			mShareTextStr = intent.getStringExtra("Title").split("&")[1];
		}else{
			mShareTextStr = mShareTitleStr;
		}
		shareImgUrl = mDefaultShareImgUrl;
		displayShareTitle();
		// Replaces the text displayShareTitle just set with the full title, so the 20-character
		// cut applies only after the first edit.
		mShareTitleDisplay.setText(mShareTitleStr);
		title.setText("分享");
		btnLeft.setOnClickListener(this);
		addPic.setOnClickListener(this);
		edtShareTitle.addTextChangedListener(this);
		commit.setOnClickListener(this);
		imgCancelPick.setOnClickListener(this);
		// Runs after findViews because saveBitmap posts the preview to imgShareCover.
		initShareImg();
		if (Boolean.parseBoolean(mIsEditable)) {
			LogUtil.i("EDITABLE:" + mIsEditable);
			mShareEditBlock.setVisibility(View.VISIBLE);
		} else {
			LogUtil.i("READONLY:" + mIsEditable);
			mShareEditBlock.setVisibility(View.GONE);
		}
	}

	@NonNull
	private String getShareTitleFromIntent(Intent intent) {
		// Keeps the part before the first '&'; "&text" or a blank part falls back to a title built
		// from the logged-in user's name.
		String title = intent.getStringExtra("Title").split("&")[0];
		return StringUtils.defaultIfBlank(title, "码上购-" + application.getUserInfo().get("userName") + "的微厅");
	}


	private void initShareImg() {
		// A blank URL uses the launcher icon, decoded and saved synchronously; otherwise the
		// download runs on a new thread, keeping network work off the main thread.
		if (StringUtils.isBlank(shareImgUrl)) {
			mDefaultShareImg = BitmapFactory.decodeResource(getResources(), R.drawable.ico_launcher);
			saveBitmap(mDefaultShareImg);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mDefaultShareImg = Util.parseUrlToBitmap(shareImgUrl);
					if (!customFlag) {
						saveBitmap(mDefaultShareImg);
					}
				}
			}).start();
		}
	}

	private void findViews() {
		btnLeft = (ImageView) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.txt_title);
		edtShareTitle = (EditText) findViewById(R.id.edt_shear_title);
		addPic = (ImageButton) findViewById(R.id.btn_add_pic);
		imgShareCover = (ImageView) findViewById(R.id.img_shear_cover);
		imgCancelPick = (ImageView) findViewById(R.id.img_cover_pic);
		mShareTitleDisplay = (TextView) findViewById(R.id.txt_shear_title);
		commit = (Button) findViewById(R.id.btn_shear_commit);
		mShareEditBlock = findViewById(R.id.share_edit_block);
	}

	private void findPic() {
		// The request code lets onRequestPermissionsResult call findPic again once the permission
		// is granted.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CUSTOM_SHARE_IMG_REQUEST);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			//调起系统相册
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, LOCAL_PICK_CODE);
		}
	}

	/**
	 * 确认提交分享信息
	 */
	private void commitShareInfo() {
		// Stored in a field so the permission callback can share the same URL after the grant.
		mSharePublishUrl = getIntent().getStringExtra("URL");
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SHARE_REQUEST);
		} else {
			choseWayToShare(mSharePublishUrl);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 请求被中断时结果为空
		if (grantResults.length == 0) {
			return;
		}
		if (requestCode == SHARE_REQUEST) {//分享
			// Only one permission is requested, so only the first result is checked; a denial does
			// nothing.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				choseWayToShare(mSharePublishUrl);
			}
		} else if (requestCode == CUSTOM_SHARE_IMG_REQUEST) {//自定义分享的图片
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				findPic();
			}
		}
	}

	/**
	 * 调出分享的途径，并进行分享
	 *
	 * @param url 分享出去的链接
	 */
	private void choseWayToShare(String url) {
		try {
			// Any exception is printed and swallowed, so a failure shows nothing to the user.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize();
			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.ico_launcher, mShareTitleStr);
			Log.i("data","mShareTitleStr："+mShareTitleStr+"url:"+url + "mShareTextStr:" + mShareTextStr + "coverPath:" + coverPath);
			// title标题
			oks.setTitle(mShareTitleStr);
			// titleUrl跳转链接
			oks.setTitleUrl(url);
			// text是分享文本
			oks.setText(mShareTextStr);
			// imagePath是sdcard上的封面图片路径
			oks.setImagePath(coverPath);
			oks.setUrl(url);
			// site是分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(url);
			// 启动分享GUI
			oks.setCallback(new OneKeyShareCallback());
			oks.show(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用相机
	 */
	private void tackPhoto() {
		// With a card present the camera writes to SHARE_COVER_PIC, which the CAMERA_PICK_CODE
		// branch then crops; without one no output file is given.
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (Util.hasSdcard()) {
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), SHARE_COVER_PIC)));
		}
		startActivityForResult(intentFromCapture, CAMERA_PICK_CODE);
	}

	/**
	 * 图片裁剪相关
	 *
	 * @param uri 需要裁剪的图片的Uri
	 */
	public void startPhotoZoom(Uri uri) {
		Util.i("pic's Uri" + uri.toString());
		// Asks for a 1:1 crop scaled to 140x140; "return-data" makes the cropped bitmap come back
		// in the "data" extra that getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", AVATAR_CROP);
		intent.putExtra("outputY", AVATAR_CROP);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CUT_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			addPic.setImageBitmap(photo);
			imgCancelPick.setVisibility(View.VISIBLE);
			// Set before saving so the background download check sees the custom image.
			customFlag = true;
			saveBitmap(photo);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void saveBitmap(final Bitmap photo) {
		// Posted through mHandler because saveBitmap can run on the download thread, and views
		// must be touched on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				imgShareCover.setImageBitmap(photo);
			}
		});
		File picCover = new File(Environment.getExternalStorageDirectory() + SHARE_COVER_PIC);
		if (picCover.exists()) {
			picCover.delete();
		} else if (!picCover.getParentFile().mkdirs()) {
			LogUtil.w("创建父目录失败！");
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(picCover));
			// With a null bitmap the file is created empty and its path is still recorded below.
			if (photo != null) {
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			}
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure coverPath becomes null, so the share goes out without an image
			// path.
			coverPath = null;
			return;
		}
		coverPath = picCover.getAbsolutePath();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty edit leaves mShareTitleStr empty while the display falls back to mDefaultTitle.
		mShareTitleStr = s.toString();
		displayShareTitle();
	}

	private void displayShareTitle() {
		String title = StringUtils.defaultIfBlank(mShareTitleStr, mDefaultTitle);
		// A 25-character title shows its first 20 characters; only the display is cut, and
		// mShareTitleStr keeps the full text.
		if (title.length() > 20) {//截取掉部分分享名
			title = StringUtils.substring(title, 0, 20);
		}
		mShareTitleDisplay.setText(title);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btnLeft.getId()) {
			finish();
		} else if (id == addPic.getId()) {
			// Hides the soft keyboard before leaving for the gallery.
			ActivityUtil.closeBoard(this);
			findPic();
		} else if (id == imgCancelPick.getId()) {
			imgCancelPick.setVisibility(View.GONE);
			// This restores the default image in the preview and rewrites the cover file with it.
			imgShareCover.setImageBitmap(mDefaultShareImg);
			customFlag = false;
			saveBitmap(mDefaultShareImg);
			addPic.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_pic));
		} else if (id == commit.getId()) {
			commitShareInfo();
		} else if (id == cancel.getId()) {
			mPopupWindow.dismiss();
		} else if (id == mPopupMenus.getId()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 没有数据返回则不进行任何处理
		if (resultCode == RESULT_OK) {
			// Results other than RESULT_OK are ignored, and super is always called afterwards.
			switch (requestCode) {
				case CAMERA_PICK_CODE://使用相机
					// 判断存储卡是否可以用，可用进行存储
					if (Util.hasSdcard()) {
						// The camera wrote its photo to the fixed file, so that file is what gets
						// cropped.
						File tempFile = new File(
								Environment.getExternalStorageDirectory()
										+ SHARE_COVER_PIC);
						startPhotoZoom(Uri.fromFile(tempFile));
					} else {
						ActivityUtil.showLongTip("未找到存储卡，无法存储照片！");
					}
					break;
				case LOCAL_PICK_CODE://从相册中选取
					ContentResolver resolver = getContentResolver();
					// 照片的原始资源地址
					Uri uri = data.getData();
					try {
						// 使用ContentProvider通过URI获取原始图片
						Bitmap bitmap = ImageUtil.getBitmapFromBytes(Util.readStream(resolver.openInputStream(Uri.parse(uri.toString()))), null);
						File temp = new File(Environment.getExternalStorageDirectory() + SHARE_COVER_PIC);
						if (temp.exists()) {
							temp.delete();
						} else if (!temp.getParentFile().mkdirs()) {
							LogUtil.w("创建父目录失败！");
						}
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(temp));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						bos.flush();
						bos.close();
						startPhotoZoom(Uri.fromFile(temp));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case PHOTO_CUT_CODE://对图片进行裁剪
					// The crop result carries the bitmap in its extras, which getImageToView shows
					// and saves as the cover.
					if (data != null) {
						getImageToView(data);
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@SuppressWarnings("unused")
	public void onEventMainThread(ShowShowResultMessage msg) {
		showTip(msg.msg);
	}

	private class OneKeyShareCallback implements PlatformActionListener {

		/**
		 * 分享成功的回调
		 */
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			LogUtil.i(hashMap.toString());
			// The result is posted as an event rather than shown directly, and onEventMainThread
			// turns it into a tip.
			EventBus.getDefault().post(new ShowShowResultMessage("分享成功"));

		}

		/**
		 * 分享出现错误的回调
		 */
		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			LogUtil.i(throwable.toString());
			EventBus.getDefault().post(new ShowShowResultMessage("分享失败"));
		}

		/**
		 * 分享取消的回调
		 */
		@Override
		public void onCancel(Platform platform, int i) {
			// A cancelled share is only logged; no message is posted.
			LogUtil.i("cancel");
		}
	}


}
