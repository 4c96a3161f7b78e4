/*
 * Edits the nickname stored under "nickName" in the shared "userInfo" entry. The field starts with
 * the stored value, and the submit button checks the trimmed text, saving it and finishing only
 * when it passes.
 */
package com.unicom.zing.qrgo.activities.setting;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;

import java.util.HashMap;

/**
 * 修改昵称：校验后保存到本地的 userInfo（nickName），返回个人信息页时重新读取
 */
public class SetNicknameActivity extends BaseActivity implements View.OnClickListener {

    private static final int NICKNAME_MAX_LENGTH = 10;

    private EditText mNicknameEdit;
    private TextView mRemindText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_set_nickname);
        setBackButton(R.id.set_nickname_btn_back);
        mNicknameEdit = getView(R.id.set_nickname_edit);
        mRemindText = getView(R.id.set_nickname_txt_remind);
        String nickname = application.getSharedInfo("userInfo").get("nickName");
        mNicknameEdit.setText(nickname);
        // With no stored nickname the cursor sits at 0 in an empty field; otherwise it goes to the
        // end of the text.
        mNicknameEdit.setSelection(nickname == null ? 0 : nickname.length());
        getView(R.id.set_nickname_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checks run on the trimmed text, which is also what gets saved: "  Tom  " is stored
        // as "Tom", and a field of only spaces counts as empty.
        String nickname = mNicknameEdit.getText().toString().trim();
        if (nickname.isEmpty()) {
            showRemind(R.string.nickname_empty);
        } else if (nickname.length() > NICKNAME_MAX_LENGTH) {
            showRemind(R.string.nickname_too_long);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("nickName", nickname);
            application.saveSharedInfo("userInfo", map);
            showTip(getString(R.string.nickname_saved));
            finish();
        }
    }

    private void showRemind(int textId) {
        mRemindText.setText(textId);
        mRemindText.setTextColor(ContextCompat.getColor(this, R.color.text_email_is_wrong));
    }
}
