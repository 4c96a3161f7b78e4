/*
 * Shows the version, server address prefix, user id and user agent in one formatted text, and
 * opens any typed address in the web activity that carries the JS bridge.
 */
package com.unicom.zing.qrgo.activities.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.common.ConstantParam;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.WebUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 测试页（个人信息页进入）：显示版本、服务地址、用户标识和 UA，并可在带 JS 桥的网页界面中打开任意地址
 */
public class TestActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUrlEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_test);
        setBackButton(R.id.test_btn_back);
        TextView info = getView(R.id.test_txt_info);
        // The arguments fill the test_info string in this order: version name, address prefix,
        // uid, user agent.
        info.setText(getString(R.string.test_info, application.getVersionName(), QRGApplication.ADDRESS_PREFIX,
                application.getUserInfo().get("uid"), WebUtil.getUserAgent()));
        mUrlEdit = getView(R.id.test_edit_url);
        getView(R.id.test_btn_open).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Surrounding spaces are removed; a blank entry shows a hint and opens nothing.
        String url = mUrlEdit.getText().toString().trim();
        if (StringUtils.isBlank(url)) {
            showTip(getString(R.string.test_url_hint));
            return;
        }
        // The address is passed as typed, as an extra alongside a fixed title.
        Intent intent = new Intent(this, AGXBWebViewActivity.class);
        intent.putExtra(ConstantParam.INTENT_PARAMS_KEY_URL, url);
        intent.putExtra(ConstantParam.INTENT_PARAMS_KEY_NAME, getString(R.string.test_title));
        startActivity(intent);
    }
}
