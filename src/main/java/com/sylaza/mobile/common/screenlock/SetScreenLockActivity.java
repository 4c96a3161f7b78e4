/*
 * Sets a new gesture pattern by having the user draw it twice. The first completed pattern is held
 * in firstPassword and the view is cleared for a confirmation drawing. A matching second pattern
 * is stored by lockView as its MD5 hex digest together with the dataParam extra, which is also
 * returned with result code SCREEN_LOCK. A mismatch keeps the first pattern and waits for another
 * try, and the reset button drops it and starts over.
 */
package com.sylaza.mobile.common.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylaza.mobile.R;
import com.sylaza.mobile.common.screenlock.view.LocusPassWordView;
import com.sylaza.mobile.util.cipher.MD5;

/**
 * @Title:SetScreenLockActivity.java
 * @desc: 设置锁屏手势
 */
public class SetScreenLockActivity extends Activity implements com.sylaza.mobile.common.screenlock.view.LocusPassWordView.OnCompleteListener,View.OnClickListener {
	private LocusPassWordView lockView;	
	private TextView notifyView;
	private Button resetBtn;	
	
	/**
	 * Stays true until the first pattern is captured; onComplete and onClick switch it between the
	 * two entry steps.
	 */
	private boolean isFirstTime = true;
	private String firstPassword = null;
	public static final int SCREEN_LOCK = 1;
	// 返回参数
	String dataParam = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenlock_reset_lock_layout);
		
		notifyView = (TextView) findViewById(R.id.notify);
		lockView = (LocusPassWordView) findViewById(R.id.lock_view);
		resetBtn = (Button) findViewById(R.id.reset_btn);
		
		lockView.setOnCompleteListener(this);
		resetBtn.setOnClickListener(this);
		notifyView.setText("绘制解锁图案！");
		
		dataParam = getIntent().getStringExtra("dataParam");
	}

	@Override
	public void onComplete(String password) {		
		if (isFirstTime) {  
			firstPassword = password;
			lockView.reset();
			notifyView.setText("再次绘制解锁图案！");
			resetBtn.setVisibility(View.VISIBLE);
			isFirstTime = false;
		}else{
			// firstPassword is always set here: every place that makes it null also sets
			// isFirstTime back to true.
			if (firstPassword.equals(password)) {
				try{
					lockView.resetPassWord(MD5.hexDigest(firstPassword), dataParam);
					Intent rslt = new Intent();
					rslt.putExtra("dataParam", dataParam);
					setResult(SCREEN_LOCK, rslt);
					finish();
				}catch(Exception e){
					e.printStackTrace();
				}
	        }else{
	        	notifyView.setText("与上次绘制不一致，请重新绘制！");
	        	lockView.markError();
	        }
		}
	}

	@Override
	public void onClick(View v) {
		// 密码重设
		if (v.getId() == R.id.reset_btn) {
			isFirstTime = true;
			notifyView.setText("绘制解锁图案！");
			resetBtn.setVisibility(View.INVISIBLE);
			firstPassword = null;
		}
	}

}
