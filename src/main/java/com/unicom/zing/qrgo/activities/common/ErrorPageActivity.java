/*
 * Shows an error screen whose picture and optional action depend on which parameter the caller
 * reported as absent. The caller passes that parameter as the string extra absentParam, together
 * with a title extra. onCreate reads both extras, binds the views, then init applies the title and
 * picks the image. findViews has to run before init because init uses the view fields it sets.
 */
package com.unicom.zing.qrgo.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.entities.common.AbsentParameter;

public class ErrorPageActivity extends BaseActivity implements View.OnClickListener{
	private QRGApplication	application;
	private TextView title, rightBtn;
	private ImageView leftBtn;
	private ImageView errorImg;
	private Button goBound;
	private String mTitle;
	/**
	 * Parsed from the intent string by AbsentParameter.from; initErrorImage switches on it.
	 */
	private AbsentParameter mAbsentParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_error_page);
		application = (QRGApplication) getApplication();

		Intent intent = getIntent();
		mAbsentParam = AbsentParameter.from(intent.getStringExtra("absentParam"));
		mTitle = intent.getStringExtra("title");

		findViews();
		init();
	}

	private void init() {
		leftBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.GONE);
		title.setText(mTitle);
		initErrorImage();
	}

	/**
	 * Only the DEVELOPER case shows the bind button and registers its click listener; every other
	 * case hides it, so onClick can see btn_go_bounding only in that case.
	 */
	private void initErrorImage() {
		switch (mAbsentParam) {
			case DEVELOPER:
				errorImg.setImageDrawable(getResources().getDrawable(R.drawable.img_no_dev_id));
				goBound.setVisibility(View.VISIBLE);
				goBound.setOnClickListener(this);
				break;
			case GROUP:
				errorImg.setImageDrawable(getResources().getDrawable(R.drawable.img_no_wei_bar));
				goBound.setVisibility(View.GONE);
				break;
			default:
				errorImg.setImageDrawable(getResources().getDrawable(R.drawable.img_read_error));
				goBound.setVisibility(View.GONE);
				break;
		}
	}

	private void findViews(){
		title = (TextView) findViewById(R.id.txt_title);
		leftBtn = (ImageView)findViewById(R.id.btn_left);
		rightBtn = (TextView)findViewById(R.id.btn_right);
		errorImg = (ImageView)findViewById(R.id.img_pic_error);
		goBound = (Button)findViewById(R.id.btn_go_bounding);
	}

	/**
	 * Finishing after launching the bind screen removes this page from the back stack.
	 */
	private void goBoundUser() {
		BindDeveloperActivity.start(this, false);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The back arrow and the bind button share this listener and are told apart by view id;
		// other ids do nothing.
		switch (v.getId()) {
			case R.id.btn_go_bounding:
				goBoundUser();
				break;
			case R.id.btn_left:
				finish();
			break;
			default:
		}
	}
}
