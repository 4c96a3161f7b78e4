package com.unicom.zing.qrgo.fragments.work_stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.message.detail.MessageDetailAnnouncementActivity;
import com.unicom.zing.qrgo.activities.message.detail.MessageDetailOrderDetailActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FrgMessageTest {
    @Rule
    public final Session session = new Session();

    /** Both lists newest first, a page at a time; messages whose key has no detail screen are dropped. */
    @Test
    public void listsPagesAndDropsKeysWithoutDetail() throws Exception {
        MessageList messages = new MessageList();
        assertEquals(Arrays.asList("春节营业时间调整", "新品上架"), messages.titles("b")); // b_9 dropped
        assertEquals(Arrays.asList("您有一笔新订单", "订单已发货", "您已被设为默认发展人", "您的意见已回复"), messages.titles("m")); // m_7 dropped
        messages.older();
        assertEquals(7, messages.count("m"));
        assertEquals("欢迎使用", messages.titles("m").get(6));
        assertEquals(MessageDetailAnnouncementActivity.class.getName(),
                messages.tap("b", "春节营业时间调整").getComponent().getClassName());
    }

    /** The view made again (as on a return from the back stack) has its two pages, and the one in view its rows. */
    @Test
    public void viewMadeAgainKeepsTwoPages() throws Exception {
        MessageList messages = new MessageList();
        messages.fragment.getView().findViewById(R.id.txt_go_message).performClick();
        FragmentManager fm = messages.host.getSupportFragmentManager();
        fm.beginTransaction().detach(messages.fragment).commitNow();
        fm.beginTransaction().attach(messages.fragment).commitNow();
        ViewPager pager = messages.fragment.getView().findViewById(R.id.pager_announcement_and_news);
        assertEquals(2, pager.getAdapter().getCount());
        Backend.until(() -> messages.count("b") == 2);
        assertEquals(2, messages.list("b").getCount());
    }

    /** A tap reads an unread message once (not again), a delete takes it away (an unread one from the badge); the backend keeps both. */
    @Test
    public void readsOnceAndDeletes() throws Exception {
        MessageList messages = new MessageList();
        assertEquals(MessageDetailOrderDetailActivity.class.getName(),
                messages.tap("m", "您有一笔新订单").getComponent().getClassName());
        Backend.until(() -> "1".equals(messages.item("m", 0).get("state")));
        messages.tap("m", "您有一笔新订单");
        assertEquals(1, ShadowLog.getLogsForTag("FrgMessage").stream().filter(l -> l.msg.contains("message/read")).count());

        ListView notices = messages.list("m");
        notices.getAdapter().getView(2, null, notices).findViewById(R.id.delete_button).performClick(); // read already
        Backend.until(() -> messages.count("m") == 3);
        Backend.until(() -> !messages.badge().isEmpty());
        int unread = Integer.parseInt(messages.badge());
        notices.getAdapter().getView(1, null, notices).findViewById(R.id.delete_button).performClick(); // unread: the badge counts down
        Backend.until(() -> messages.count("m") == 2);
        assertEquals(String.valueOf(unread - 1), messages.badge());

        MessageList again = new MessageList();
        assertEquals("1", again.item("m", 0).get("state"));
        assertFalse(again.titles("m").contains("您已被设为默认发展人"));
    }
}
