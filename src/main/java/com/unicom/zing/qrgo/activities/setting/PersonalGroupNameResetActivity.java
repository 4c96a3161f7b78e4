/*
 * Lets the user edit the micro-hall name. The field is prefilled from the shared "userInfo"
 * perGroupName, and input is checked to be non-empty and at most 10 characters. A valid name is
 * posted to the backend as microhallName. Only after the server reports success is the name
 * written back to shared info, the server's desc shown and the screen closed; either failure shows
 * a retry tip and keeps the screen open.
 */
package com.unicom.zing.qrgo.activities.setting;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.HashMap;
import java.util.Map;

public class PersonalGroupNameResetActivity extends BaseActivity implements View.OnClickListener{

	private ImageView btnLeft;
	private TextView title;
	private Button perGroupNameSubmit;
	private EditText PerGroupNameEdit;
	private TextView remindText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_groupname_set);
		initView();
		init();
	}

	private void init(){
		btnLeft.setOnClickListener(this);
		title.setText("微厅名称");
		String localPerGroupName = application.getSharedInfo("userInfo").get("perGroupName");
		PerGroupNameEdit.setText(localPerGroupName);
		// Places the cursor at the end of the prefilled name; a missing stored name gives position
		// 0.
		PerGroupNameEdit.setSelection(localPerGroupName==null ? 0 : localPerGroupName.length());
		perGroupNameSubmit.setOnClickListener(this);
	}

	private void initView(){
		btnLeft = (ImageView)findViewById(R.id.btn_back);
		title = (TextView)findViewById(R.id.txt_title);
		perGroupNameSubmit= (Button) findViewById(R.id.btn_submit_new_groupName);
		PerGroupNameEdit= (EditText) findViewById(R.id.edt_reset_groupName);
		remindText = (TextView) findViewById(R.id.txt_groupName_remind);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_submit_new_groupName:
			// Only an empty string is rejected; a name of spaces passes this check.
			if (PerGroupNameEdit.getText().toString().isEmpty()) {
				remindText.setText("请输入微厅名称");
				remindText.setTextColor(ContextCompat.getColor(this, R.color.text_email_is_wrong));
			} else if (PerGroupNameEdit.getText().toString().length() > 10) {
				remindText.setText("请输入10位以内的微厅名称");
				remindText.setTextColor(ContextCompat.getColor(this, R.color.text_email_is_wrong));
			} else {
				saveNewPerGroupName();
			}
			break;

		default:
			break;
		}
	}

	private void saveNewPerGroupName(){
		// Final so the callback can store the same text that was sent, even if the field changes
		// meanwhile.
		final String newPerGroupName = PerGroupNameEdit.getText().toString();
		Map<String,String> parameters = new HashMap<String, String>();
		parameters.put("microhallName", newPerGroupName);
		BackendService service = new BackendService(this);
		service.parameters(parameters).callback(new BackendServiceCallback() {
			@Override
			protected void handleSuccess(Map<String, Object> response) {
				// Local shared info is updated only here, so a failed request leaves the old name
				// in place.
				HashMap<String, String> map = new HashMap<>();
				map.put("perGroupName", newPerGroupName);
				application.saveSharedInfo("userInfo", map);
				showTip((String) response.get("desc"));
				finish();
			}

			@Override
			protected void onCommonBizFailure(String desc) {
				showTip("更新微厅名字异常，请重试");
			}

			@Override
			protected void onNetworkFailure() {
				showTip("更新微厅名字异常，请重试");

			}
		});
		// Parameters and callback are attached before post is called, so the request goes out with
		// both.
		service.post("xmas-user/profile/updateMicrohallName");
	}
}
