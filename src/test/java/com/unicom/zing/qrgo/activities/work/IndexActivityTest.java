/*
 * Exercises the main shell: the alert for an unbound developer, the four bottom tabs and the
 * back-key toast, and offers followHomeLink to other tests. tab() clicks a tab's radio button and
 * then idles the main looper, so the fragment change has run before anything is checked. page()
 * builds on tab() and asserts that the shell's WebView is shown, last loaded the URL configured
 * under the given key, and carries the "AGXB" JavaScript interface. followHomeLink fetches the
 * home page's HTML from the URL the WebView last loaded, finds the link by its text and hands its
 * href to the WebView's client, returning the intent that this starts.
 */
package com.unicom.zing.qrgo.activities.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.util.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    @Rule
    public final Session session = new Session();

    /** Unbound alert, the four tabs (three web pages through the bridge's WebView, the settings list), back key. */
    @Test
    public void tabsAlertAndBackKey() throws Exception {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Setup alone raises the unbound alert, so the latest dialog is that alert.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("您还没有绑定发展人，请您尽快去处理", ((TextView) alert.findViewById(R.id.dialog_message)).getText().toString());
        // The alert's right button opens the developer-binding screen.
        alert.findViewById(R.id.dialog_right).performClick();
        assertEquals(BindDeveloperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        WebView home = page(activity, R.id.activity_index_radiobutton_nav_main, "homePage");
        page(activity, R.id.activity_index_radiobutton_nav_hall, "sale");
        page(activity, R.id.activity_index_radiobutton_nav_msg, "per");
        // Coming back to the home tab returns the same WebView object, so all three web tabs share
        // one WebView and reload it.
        assertEquals(home, page(activity, R.id.activity_index_radiobutton_nav_main, "homePage"));

        tab(activity, R.id.activity_index_radiobutton_nav_settings);
        ListView rows = activity.findViewById(R.id.frg_setting_list);
        assertTrue(rows.isShown());
        // getChildAt only sees rows that have been laid out; the looper idle in tab() makes sure
        // they exist, and row 2 is the gesture-password entry.
        assertEquals("修改手势密码", ((TextView) rows.getChildAt(2).findViewById(R.id.txt_setitem_left)).getText().toString());
        assertEquals("王小明", ((TextView) activity.findViewById(R.id.frg_setting_txt_name)).getText().toString());

        // A single back press only shows the "press again" toast; the activity must not finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** Starts the shell and taps the home page's link named text, as a user does: the intent of the screen it starts. */
    public static Intent followHomeLink(String text) throws IOException {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        WebView home = activity.getWebView();
        String html;
        // The page is fetched directly with java.net.URL and not through the WebView, so the URL
        // must be reachable from the test JVM.
        try (InputStream in = new URL(shadowOf(home).getLastLoadedUrl()).openStream()) {
            // The "\A" delimiter makes Scanner return the whole stream as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The text goes into the pattern unescaped and must match the anchor text exactly, with no
        // attributes other than href.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + text + "</a>").matcher(html);
        assertTrue(text, link.find());
        // A true result means the client handled the link itself; the screen it started is read
        // back from the shadow.
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, link.group(1)));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void tab(IndexActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the posted fragment work before the caller inspects views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the tab and checks that its page is shown in a WebView that carries the JS bridge. */
    private static WebView page(IndexActivity activity, int id, String key) {
        tab(activity, id);
        WebView web = activity.getWebView();
        assertTrue(web.isShown());
        // The loaded URL must equal the configured value exactly, so any added query string would
        // fail this check.
        assertEquals(Config.getStr(key), shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("AGXB"));
        return web;
    }
}
