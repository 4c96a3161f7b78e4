/*
 * Unlocks with a drawn gesture pattern and reports the outcome to the caller. A pattern that
 * lockView verifies returns the dataParam stored in the LocusPassword preferences, with result
 * code SCREEN_UNLOCK. A wrong pattern shows a toast, marks the view in error and keeps the screen
 * open. The forget button removes the saved pattern and returns the forgetPageAction extra
 * received at start, with SCREEN_UNLOCK_FORGET.
 */
package com.sylaza.mobile.common.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sylaza.mobile.R;
import com.sylaza.mobile.common.screenlock.view.LocusPassWordView;

/**
 * @Title:ScreenUnlockActivity.java
 * @desc: 解锁手势
 */
public class ScreenUnlockActivity extends Activity implements com.sylaza.mobile.common.screenlock.view.LocusPassWordView.OnCompleteListener,View.OnClickListener {
	
	private LocusPassWordView lockView;
	private Button forgetBtn;
	
	private String forgetPageAction;  //忘记密码页面回调
	
	public static final int SCREEN_UNLOCK = 2;
	public static final int SCREEN_UNLOCK_FORGET = 3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenlock_login_layout2);
		
		lockView = (LocusPassWordView) findViewById(R.id.lock_view);
		forgetBtn = (Button) findViewById(R.id.forget_btn);
		
		lockView.setOnCompleteListener(this);
		forgetBtn.setOnClickListener(this);
		// Kept only so it can be passed back unchanged when the user taps the forget button.
		forgetPageAction = getIntent().getStringExtra("forgetPageAction");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.forget_btn){			
			lockView.removePassWord();			
			Intent result = new Intent();			
			result.putExtra("forgetPageAction", forgetPageAction);
			setResult(SCREEN_UNLOCK_FORGET, result);
			finish();
		}
	}

	@Override
	public void onComplete(String password) {
		if(lockView.verifyPassword(password)){			
			//读取dataParam参数
			String dataParam = getSharedPreferences("LocusPassword", MODE_PRIVATE).getString("dataParam", "");			
			
			Intent rslt = new Intent();
			rslt.putExtra("dataParam", dataParam);
			setResult(SCREEN_UNLOCK, rslt);
			finish();
		}else{
			Toast.makeText(this, "解锁图案错误，请重新输入！", Toast.LENGTH_SHORT).show();
            lockView.markError();
        }
		
	}


}
