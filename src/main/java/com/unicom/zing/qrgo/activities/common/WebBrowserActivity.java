/*
 * Opens a URL from the intent in an in-app WebView with a title bar, an optional menu, and a back
 * button that walks the web history before closing. Setup order matters: the views are found
 * first, then intent extras decide the title and menu, then the WebView is configured and the URL
 * is loaded. Links are intercepted so that http and https pages stay in the view, while tel: links
 * go to the phone dialer behind a CALL_PHONE check whose answer returns through
 * onRequestPermissionsResult. File-chooser, camera and permission results are forwarded to the
 * chrome client chosen by WebChromeClientChooser.
 */
package com.unicom.zing.qrgo.activities.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.common.browser.WebviewMenuOptions;
import com.unicom.zing.qrgo.common.ConstantParam;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.widget.webChromeClient.GeneralWebChromeClient;
import com.unicom.zing.qrgo.widget.webChromeClient.WebChromeClientChooser;

import org.apache.commons.lang3.StringUtils;

public class WebBrowserActivity extends BaseActivity {

	private WebView browser;
	private ImageView btnBack;
	private View btnMenu;
	private TextView title;
	private String mPageTitle;
	private GeneralWebChromeClient mWebChromeClient;
	private WebviewMenuOptions mWebviewMenuOptions;
	/**
	 * Holds the last tel: link so that dial can run again after the permission answer arrives.
	 */
	private Uri dialUri = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_browser);
		init(getIntent());
	}

	private void init(Intent intent) {
		initViews();
		setIntentValue(intent);
		initFunctions(intent);
	}

	/**
	 * A blank config or an empty JSON array hides the menu button. Otherwise WebviewMenuOptions
	 * builds the menu from the same intent, which needs browser and btnMenu to be bound already.
	 */
	private void setIntentValue(Intent intent) {
		mPageTitle = intent.getStringExtra("NAME");
		String menusStr = intent.getStringExtra("MENU_CONFIG");
		if (StringUtils.isBlank(menusStr) || "[]".equals(menusStr)) {
			btnMenu.setVisibility(View.GONE);
		} else {
			mWebviewMenuOptions = new WebviewMenuOptions(this, intent, browser, btnMenu);
			mWebviewMenuOptions.init();
		}
	}

	private void initViews() {
		browser = (WebView) findViewById(R.id.web_browser);
		btnBack = (ImageView) findViewById(R.id.btn_return);
		btnMenu = findViewById(R.id.btn_browser_menu);
		title = (TextView) findViewById(R.id.title_browser);
	}

	private void initFunctions(Intent intent) {
		if (StringUtils.isBlank(mPageTitle)) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(mPageTitle);
		}

		WebSettings webViewSetting = browser.getSettings();
		webViewSetting.setJavaScriptEnabled(true); // 设置支持javaScript脚本
		webViewSetting.setDomStorageEnabled(true); // 设置适应Html5
		webViewSetting.setUseWideViewPort(true);// 大视图模式
		/*开启地理位置标识服务*/
		webViewSetting.setGeolocationEnabled(true);
		// The database path sits under the app's private data directory and is built from the
		// package name.
		String dbPath = "/data/data/" + browser.getContext().getPackageName() + "/databases/";
		webViewSetting.setDatabasePath(dbPath); // 设置数据库缓存路径
		// 禁止https页面加载http混合内容
		if (Build.VERSION.SDK_INT >= 21) {
			webViewSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				LogUtil.i("loadUrl="+url);
				if (StringUtils.startsWith(url, "http://") || StringUtils.startsWith(url, "https://")) {

					view.loadUrl(url);

				} else if (StringUtils.startsWith(url, "tel:")) {
					dialUri = Uri.parse(url);
					dial();
				}
				return true;
			}
		});

		mWebChromeClient = WebChromeClientChooser.getWebChromeClient(this);
		browser.setWebChromeClient(mWebChromeClient);

		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button steps back through the page history first and closes the
				// activity only when there is no history left.
				if (browser.canGoBack()) {
					browser.goBack();
				} else {
					finish();
				}
			}
		});

		// Without a URL extra the page stays blank, and only a log line records it.
		String url = intent.getStringExtra("URL");
		if (url != null) {
			browser.loadUrl(url);
		} else {
			LogUtil.i("url为空");
		}

	}

	/**
	 * If CALL_PHONE is not granted, this asks for it and returns, and the dial happens later from
	 * onRequestPermissionsResult. ACTION_DIAL only opens the dialer with the number filled in.
	 */
	private void dial() {
		if (dialUri != null) {
			//检测权限
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, ConstantParam.DIAL_AUTHORITY_REQUEST);
			} else {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, dialUri);
				startActivity(dialIntent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Results are handled only while the chrome client has a pending upload callback;
		// otherwise the result is dropped and super is not called.
		if ((mWebChromeClient != null) && (mWebChromeClient.getUploadMessage() != null)) {
			if (resultCode == RESULT_CANCELED) {
				mWebChromeClient.cancel();
				super.onActivityResult(requestCode, resultCode, intent);
			} else {
				// For a result that is not a cancel, the camera request yields the camera URI, the
				// chooser request yields what afterChosePic extracts, and any other code passes
				// null to onReceive.
				Object result = null;
				if (requestCode == GeneralWebChromeClient.REQ_CAMERA) {
					mWebChromeClient.afterOpenCamera();
					result = mWebChromeClient.getCameraUri();
				} else if (requestCode == GeneralWebChromeClient.REQ_CHOOSE) {
					result = mWebChromeClient.afterChosePic(intent);
				}
				mWebChromeClient.onReceive(result);
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every permission result is also passed to the chrome client, whatever its request code.
		mWebChromeClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// If the call permission is denied while a number is pending, the dialer is still opened
		// directly with that number filled in.
		if (requestCode == ConstantParam.DIAL_AUTHORITY_REQUEST && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//拨打电话
			dial();
		} else if (requestCode == ConstantParam.DIAL_AUTHORITY_REQUEST && dialUri != null) {
			startActivity(new Intent(Intent.ACTION_DIAL, dialUri));
		}
	}
}
