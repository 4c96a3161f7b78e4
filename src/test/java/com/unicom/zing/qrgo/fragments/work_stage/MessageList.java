package com.unicom.zing.qrgo.fragments.work_stage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.work.IndexActivityTest;
import com.unicom.zing.qrgo.activities.work.MessageActivity;
import com.unicom.zing.qrgo.adapter.MessageAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * FrgMessage as the user reaches it: the home page's 消息 link opens MessageActivity (whose unread
 * badge its adapters count down), with both lists loaded.
 */
public final class MessageList {
    public final MessageActivity host;
    public final FrgMessage fragment;

    public MessageList() throws IOException {
        host = Robolectric.buildActivity(MessageActivity.class, IndexActivityTest.followHomeLink("消息")).setup().get();
        fragment = (FrgMessage) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Backend.until(() -> count("b") > 0 && count("m") > 0);
    }

    /** The unread badge's text. */
    public String badge() {
        return ((TextView) host.findViewById(R.id.activity_index_textview_message_count)).getText().toString();
    }

    /** Shows the notices and loads their older page, as pulling up at the list's end does. */
    public void older() {
        fragment.getView().findViewById(R.id.txt_go_message).performClick();
        int shown = count("m");
        fragment.onFooterLoad(null);
        Backend.until(() -> count("m") > shown);
    }

    /** The announcements ("b") or the notices ("m"). */
    public ListView list(String cate) {
        ViewGroup pager = fragment.getView().findViewById(R.id.pager_announcement_and_news);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.slide_delete_listview);
            if ((list.getAdapter() instanceof MessageAdapter) == "m".equals(cate)) return list;
        }
        throw new AssertionError("no list " + cate);
    }

    /** The messages the list holds (its adapter's count). */
    public int count(String cate) {
        return list(cate).getAdapter().getCount();
    }

    public List<String> titles(String cate) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count(cate); i++) titles.add((String) item(cate, titles.size()).get("title"));
        return titles;
    }

    public Map item(String cate, int position) {
        return (Map) list(cate).getAdapter().getItem(position);
    }

    /** Taps the message with this title and returns the detail screen's intent. */
    public Intent tap(String cate, String title) {
        int position = titles(cate).indexOf(title);
        list(cate).performItemClick(null, position, position);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Opens the detail screen of the message with this title. */
    public <T extends android.app.Activity> T open(Class<T> screen, String cate, String title) {
        return Robolectric.buildActivity(screen, tap(cate, title)).setup().get();
    }
}
