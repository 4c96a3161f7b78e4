/*
 * Lets the user view and change a contact name and phone number kept on the backend. On creation,
 * init posts to the init endpoint and fills both fields from the reply's contactName and
 * contactNumber values. Tapping submit checks that both fields are non-empty, then posts them to
 * the set endpoint with a progress dialog. Success shows a tip and closes the screen; failure
 * shows a network-error tip and leaves the input in place.
 */
package com.unicom.zing.qrgo.activities.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.HashMap;
import java.util.Map;

public class ChangeHallContactInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText mNameEditText;
    private EditText mPhoneEditText;
    private Button mSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall_contact_info);
        findViews();
        bindEvent();
        init();
    }

    private void bindEvent() {
        mSubmitButton.setOnClickListener(this);
    }

    private void findViews() {
        mNameEditText = (EditText) getView(R.id.aty_hallContactInfo_EditText_name);
        mPhoneEditText = (EditText) getView(R.id.aty_hallContactInfo_EditText_phone);
        mSubmitButton = (Button) getView(R.id.aty_hallContactInfo_Button_submit);
    }

    /**
     * Only an empty string is rejected; any non-empty text, including spaces or letters, passes.
     */
    private boolean checkPhone(String phone) {
        return !TextUtils.isEmpty(phone);
    }

    private boolean checkName(String name) {
        return !TextUtils.isEmpty(name);
    }

    @Override
    public void onClick(View v) {
        // The name is checked before the phone, so when both are empty only the name tip is shown.
        String name = mNameEditText.getText().toString();
        String phone = mPhoneEditText.getText().toString();
        if (checkName(name)) {
            if (checkPhone(phone)) {
                submitContactInfo2Net(name, phone);
            } else {
                showTip("号码不能为空");
            }
        } else {
            showTip("姓名不能为空");
        }
    }

    private void submitContactInfo2Net(String name, String phone) {
        Map<String, String> params = new HashMap<String, String>();
        // The keys contactName and contactNumber match those read back in init, so a saved value
        // appears on the next visit.
        params.put("contactName", name);
        params.put("contactNumber", phone);
        BackendService service = new BackendService(this);
        service.logTag(this.getClass().getSimpleName());
        service.parameters(params).showProgressDialog(true).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> resData) {
                showTip("设置成功");
                finish();
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String strMsg) {
                // The base handling runs first, and then the failure tip is shown on top of it.
                super.onFailure(error, statusCode, strMsg);
                showTip("网络异常，设置失败");
            }
        });

        service.post("xmas-user/microhallContact/set");
    }

    private void init() {
        BackendService service = new BackendService(this);
        service.logTag(this.getClass().getSimpleName());
        service.showProgressDialog(true).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> resData) {
                // Values are cast to String; a missing key gives null, which TextView.setText
                // shows as empty text.
                mNameEditText.setText((String) resData.get("contactName"));
                mPhoneEditText.setText((String) resData.get("contactNumber"));
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String strMsg) {
                super.onFailure(error, statusCode, strMsg);
            }
        });

        service.post("xmas-user/microhallContact/init");
    }
}
