/*
 * Hosts FrgMessage and, once the layout is set, posts Vals.CONTEXT_ROOT_MSG_UNREADS with no
 * progress dialog, filling the unread badge from the reply's "count".
 */
package com.unicom.zing.qrgo.activities.work;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.common.Vals;
import com.unicom.zing.qrgo.fragments.work_stage.FrgMessage;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.Map;

/** 消息: FrgMessage full screen, with the unread badge that its list adapters count down on a delete. */
public class MessageActivity extends FragmentHostActivity {
    @Override
    protected Fragment newFragment() {
        return new FrgMessage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the content view, so the badge can only be looked up after it.
        super.onCreate(savedInstanceState);
        final TextView badge = (TextView) findViewById(R.id.activity_index_textview_message_count);
        new BackendService(this).logTag(getClass().getSimpleName()).showProgressDialog(false)
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> map) {
                        String count = map.get("count") + "";
                        badge.setText(count);
                        // The badge is hidden only when the count text is exactly "0", and
                        // otherwise it shows the count.
                        badge.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
                    }
                }).post(Vals.CONTEXT_ROOT_MSG_UNREADS);
    }
}
