/*
 * Shows a default-developer binding message. The inherited onCreate parses the intent data into a
 * BindingDefaultDeveloper. This class then looks up the back button and title view, makes the back
 * button finish the activity and displays the message title.
 */
package com.unicom.zing.qrgo.activities.message.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.message.BindingDefaultDeveloper;
import com.unicom.zing.qrgo.entities.message.MessageDetail;

import java.util.Map;

public class MessageDetailBindingDefaultDeveloperActivity extends MessageDetailActivity {
    private View mBtnBack;
    private TextView mMessageTitle;
    private BindingDefaultDeveloper mDetailData;

    @Override
    protected int getContentViewId() {
        return R.layout.aty_message_detail_binding_default_developer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds because parseInputData below always creates a BindingDefaultDeveloper. It
        // must come after super.onCreate, which assigns mMessageDetail.
        mDetailData = (BindingDefaultDeveloper) mMessageDetail;
        init();
    }

    @Override
    protected MessageDetail parseInputData(Map originData) {
        BindingDefaultDeveloper detailBean = new BindingDefaultDeveloper();
        detailBean.parseInputData(originData);
        return detailBean;
    }

    /**
     * Order matters here: findViews assigns the fields that initFunctions and fillPageDisplay then
     * use.
     */
    private void init() {
        findViews();
        initFunctions();
        fillPageDisplay();
    }

    private void fillPageDisplay() {
        mMessageTitle.setText(mDetailData.getTitle());
    }

    private void initFunctions() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findViews() {
        mBtnBack = findViewById(R.id.btn_back);
        mMessageTitle = (TextView) findViewById(R.id.txt_message_title);
    }
}
