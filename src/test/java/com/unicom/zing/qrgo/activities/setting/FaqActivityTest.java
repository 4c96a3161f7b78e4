/*
 * Goes from the settings tab to the FAQ screen, checks that its web view was given the configured
 * faqUrl, then opens the feedback conversation from its submit button, sends a message and reopens
 * the conversation. The conversation helper builds a new activity on each call, so a count of
 * three on the second visit comes from the server, not from the first view's list.
 */
package com.unicom.zing.qrgo.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.message.detail.MessageDetailFeedbackConversationActivity;
import com.unicom.zing.qrgo.activities.work.IndexActivity;
import com.unicom.zing.qrgo.util.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {
    @Rule
    public final Session session = new Session();

    /** Settings tab, help and feedback: the FAQ page, its button to the feedback conversation, which keeps what is raised. */
    @Test
    public void faqPageAndFeedbackConversation() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.activity_index_radiobutton_nav_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        index.findViewById(R.id.frg_setting_item_faq).performClick();
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        // Robolectric's WebView shadow records the last URL it was asked to load; nothing is
        // fetched.
        assertEquals(Config.getStr("faqUrl"), shadowOf((WebView) faq.findViewById(R.id.web_browser)).getLastLoadedUrl());

        ListView talk = conversation(faq);
        // The conversation starts with two entries from the server.
        Backend.until(() -> talk.getCount() == 2);
        // The reply box and send button sit outside the list, so they are found through its root
        // view.
        EditText box = (EditText) talk.getRootView().findViewById(R.id.reply_edit_text);
        box.setText("希望支持夜间模式");
        talk.getRootView().findViewById(R.id.btn_send).performClick();
        // The wait needs both conditions: the list grows to three and the box has been cleared.
        Backend.until(() -> talk.getCount() == 3 && box.getText().length() == 0);

        ListView again = conversation(faq);
        Backend.until(() -> again.getCount() == 3);
    }

    /**
     * Clicks the FAQ screen's submit button, builds the conversation activity from the intent it
     * recorded and returns that activity's list.
     */
    private static ListView conversation(FaqActivity faq) {
        faq.findViewById(R.id.btn_submit).performClick();
        Activity talk = Robolectric.buildActivity(MessageDetailFeedbackConversationActivity.class,
                shadowOf(faq).getNextStartedActivity()).setup().get();
        return talk.findViewById(R.id.conversation_list);
    }
}
