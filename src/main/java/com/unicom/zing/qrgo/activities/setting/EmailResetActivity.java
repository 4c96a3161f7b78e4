/*
 * Edits the user's email address: the field is prefilled from locally stored user info, checked on
 * submit, and sent to the backend. Validation first rejects empty input and then applies a
 * pattern, writing the reason into the remind text in an error color. On success, the new address
 * is written to local user data and the server's desc is shown before the screen closes. Business
 * and network failures each show a retry tip, and a network failure also swaps the remind text and
 * its color.
 */
package com.unicom.zing.qrgo.activities.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.util.UserDataWriter;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.HashMap;
import java.util.Map;

public class EmailResetActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtEmail;
    private ImageView btnLeft;
    private TextView btnRight;
    private TextView title;
    private TextView remindText;
    private QRGApplication application;
    private Button submitNewEmail;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_email_reset);
        application = (QRGApplication) getApplication();
        findViews();
        init();
    }

    private void init() {

        btnLeft.setOnClickListener(this);
        title.setText("邮箱");
        // Reads the cached address from the userInfo shared data; it may be null when nothing was
        // stored.
        String localEmail = application.getSharedInfo("userInfo").get("email");
        edtEmail.setText(localEmail);
        // Places the cursor after the prefilled text, or at 0 when no address was stored.
        edtEmail.setSelection(localEmail == null ? 0 : localEmail.length());
        btnRight.setVisibility(View.GONE);
        submitNewEmail.setOnClickListener(this);
    }

    private void findViews() {
        btnRight = (TextView) findViewById(R.id.btn_right);
        btnLeft = (ImageView) findViewById(R.id.btn_left);
        title = (TextView) findViewById(R.id.txt_title);
        edtEmail = (EditText) findViewById(R.id.edt_reset_email);
        remindText = (TextView) findViewById(R.id.txt_email_remind);
        submitNewEmail = (Button) findViewById(R.id.btn_submit_new_email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_submit_new_email:
                if (edtEmail.getText().toString().isEmpty()) {
                    remindText.setText("请输入邮箱地址");
                    remindText.setTextColor(getResources().getColor(R.color.text_email_is_wrong));
                } else {
                    if (isAddressLegal()) {
                        saveNewEmailAddress();
                    } else {
                        remindText.setText("请输入合法的邮箱地址");
                        remindText.setTextColor(getResources().getColor(R.color.text_email_is_wrong));
                    }
                }
                break;
        }

    }

    private boolean isAddressLegal() {
        // Local part: runs of letters and digits, each optionally followed by one of '-', '|' or
        // '.', ending in a letter or digit. Domain: one or more labels made of letters and digits
        // with at most one hyphenated tail, each followed by a dot, then a final part of two or
        // more letters.
        String regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        String EmailAddressStr = edtEmail.getText().toString();
        return Util.match(regex, EmailAddressStr);
    }

    private void saveNewEmailAddress() {
        // Final so the callback stores exactly the text that was sent, even if the field changes
        // while the request is in flight.
        final String email = edtEmail.getText().toString();
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("email", email);
        BackendService service = new BackendService(this);
        service.parameters(parameters).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> resData) {
                // The local copy is updated only after the server accepts the change, keeping the
                // prefill in init consistent with the backend.
                UserDataWriter.email(EmailResetActivity.this, email);
                showTip((String) resData.get("desc"));
                finish();
            }

            @Override
            protected void onCommonBizFailure(String desc) {
                showTip("绑定邮箱失败，请重试");
            }

            @Override
            protected void onNetworkFailure() {
                remindText.setText("邮箱地址务必保证正确啊，要不然我们就失联啦");
                remindText.setTextColor(getResources().getColor(R.color.text_email_reset_remind));
                showTip("绑定邮箱失败，请重试");
            }
        });

        service.post("xmas-user/profile/updateEmail");

    }
}
