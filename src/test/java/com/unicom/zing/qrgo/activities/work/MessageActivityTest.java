package com.unicom.zing.qrgo.activities.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Rule
    public final Session session = new Session();

    /** The home page's 消息 link shows the messages: the announcement and message switches over their pages. */
    @Test
    public void opensFromHomePage() throws Exception {
        Intent intent = IndexActivityTest.followHomeLink("消息");
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertTrue(activity.findViewById(R.id.txt_bulletin).isShown());
        assertTrue(activity.findViewById(R.id.txt_go_message).isShown());
        assertTrue(activity.findViewById(R.id.pager_announcement_and_news).isShown());
    }
}
