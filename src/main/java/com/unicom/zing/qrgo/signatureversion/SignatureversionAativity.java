/*
 * Hosts the signature pad and returns the signature to the caller as a JPEG data URI. init creates
 * a cache directory and wires three buttons. Clear empties the pad. Cancel finishes with RESULT_OK
 * and no extra. Save writes the view to a timestamped file, re-encodes it as base64 and finishes
 * with the string in the "signature" extra. SignatureView calls setClearButton while drawing,
 * which uses the bt_clear that init looks up.
 */
package com.unicom.zing.qrgo.signatureversion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 签名页面
 */
public class SignatureversionAativity extends AppCompatActivity {
	private Button bt_clear,bt_save,bt_cancle;
	private SignatureView sv;
	/**
	 * Name of the subfolder in the cache directory that holds the temporary signature file.
	 */
	private final String APP_DIR = "com.signature.view";
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiugongge_2);
		init();
	}

	private void init() {
		// The directory is created once, at startup, in the app's cache, which needs no storage
		// permission. Every save writes into it.
		final String dirPath = getCacheDir().getAbsolutePath() + File.separator + APP_DIR + File.separator;
		final File fileDir = new File(dirPath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		bt_clear = (Button) findViewById(R.id.bt_clear_main_activity);
		sv = (SignatureView) findViewById(R.id.sv_main_activity);
		bt_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sv.clear();
			}
		});
		bt_cancle =(Button) findViewById(R.id.bt_clear_main_eliminate_activity);
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		bt_save = (Button) findViewById(R.id.bt_save_main_activity);
		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(fileDir);
			}
		});
	}

	/**
	 * The caller reads the result under the "signature" key; finish closes the screen once the
	 * result is set.
	 */
	private void callback(String signture) {
		Intent intent = new Intent();
		intent.putExtra("signature", signture);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Called from SignatureView.onDraw: the button is GONE while the pad is empty and VISIBLE once
	 * a stroke exists.
	 */
	public void setClearButton(boolean b) {
		bt_clear.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	private void save(File fileDir) {
		String filePath = getFilePath(fileDir);
		// A false result, from an empty pad or a failed write, leaves the screen open and sets no
		// result.
		boolean result = sv.save(filePath);
		if (result) {
			// Asks the media scanner to index the newly written file.
			Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			Uri uri = Uri.fromFile(new File(filePath));
			intent.setData(uri);
			sendBroadcast(intent); //最后通知图库更新

			// The file is decoded and compressed again at quality 100, so the returned bytes are
			// not the size-limited bytes stored in the file.
			bitmap = BitmapFactory.decodeFile(filePath);
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100,baos1);
			byte[]bytes1 = baos1.toByteArray();
			// NO_WRAP keeps the base64 on a single line, so the data URI holds no line breaks.
			String filePath2 = android.util.Base64.encodeToString(bytes1,android.util.Base64.NO_WRAP);
			String converurl = "data:image/jpg;base64,"+filePath2;
			callback(converurl);

			// finish does not end this method, so the temporary file is still deleted after the
			// result is set.
			File file = new File(filePath);
			if (file.exists()) {
				new File(filePath).delete();
			}
		}
	}


	private String getFilePath(File fileDir) {
		// The name is the date and time in digits, so saves made within the same second share a
		// name.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String prefix = simpleDateFormat.format(new Date()) + ".png";
		Log.e("filenme","---"+prefix);

		File file = new File(fileDir, prefix);
		String absolutePath = file.getAbsolutePath();
		return absolutePath;
	}

	/**
	 * 文件转base64字符串
	 */
	private String FileToBase64(String filePath) {
		String base64 = null;
		FileInputStream in = null;
		int length;
		try {
			in = new FileInputStream(filePath);
			ByteArrayOutputStream outPut = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024 * 4];
			while ((length = in.read(buffer)) != -1) {
				outPut.write(buffer, 0, length);
			}
			base64 = com.sylaza.mobile.util.Base64.encode(outPut.toByteArray());
		} catch (FileNotFoundException e) {
			LogUtil.e(this.getClass().getSimpleName(), e.getMessage());
		} catch (IOException e) {
			LogUtil.e(this.getClass().getSimpleName(), e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.e(this.getClass().getSimpleName(), e.getMessage());
				}
			}
		}
		return base64;
	}


}
