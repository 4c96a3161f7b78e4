/*
 * Checks how MenuProcessorContext turns a menu map of id, name, url and context into a processor
 * that starts an activity, using a plain Activity whose started intents Robolectric records.
 * start() builds the context, parses it, starts the processor and returns the intent it fired, and
 * menu() builds the map. The tests cover each url scheme, the error page for context keys that
 * have no value, and whether parseMenus, saveMenus and getLocalMenus keep urls unchanged across
 * repeated saves and reloads.
 */
package com.unicom.zing.qrgo.util.workbench.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.common.ErrorPageActivity;
import com.unicom.zing.qrgo.activities.common.WebBrowserActivity;
import com.unicom.zing.qrgo.activities.order.OrderListActivity;
import com.unicom.zing.qrgo.entities.workbench.Menu;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.MapUtils;
import com.unicom.zing.qrgo.util.Md5;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuProcessorContextTest {
    private static final String ORDERS = "local://" + OrderListActivity.class.getName();

    @Rule
    public final Session session = new Session();

    /** local:// starts the class; external:// the portal login aimed at its path; http:// signed, https:// as is, both with placeholders filled; another scheme gives no menu. */
    @Test
    public void eachScheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(OrderListActivity.class.getName(), start(activity, ORDERS, "").getComponent().getClassName());

        Intent external = start(activity, "external://o2m/mall.html", "");
        assertEquals(WebBrowserActivity.class.getName(), external.getComponent().getClassName());
        // The external path is appended to the portal base and travels as the JSON target inside
        // the browser's URL extra.
        assertTrue(external.getStringExtra("URL").contains("\"target\":\"http://127.0.0.1:18080/mashgo-portal/o2m/mall.html\""));

        Intent http = start(activity, "http://127.0.0.1:18080/web/promote.html?uid=${uid}", "");
        assertEquals(AGXBWebViewActivity.class.getName(), http.getComponent().getClassName());
        // For http, ${uid} is replaced by the user id 10001, and then t, made of digits, and s, a
        // word, are appended.
        Matcher signed = Pattern.compile("^http://127.0.0.1:18080/web/promote.html\\?uid=10001&t=(\\d+)&s=(\\w+)$").matcher(http.getStringExtra("URL"));
        assertTrue(http.getStringExtra("URL"), signed.find());
        String captcha = QRGApplication.getSelf().getUserInfo().get("captcha");
        // s must equal the Md5 digest of uid, captcha and t joined by $, so for t=123 the digested
        // text is 10001$ followed by the captcha, $ and 123.
        assertEquals(Md5.digest("10001$" + captcha + "$" + signed.group(1)), signed.group(2));

        Intent https = start(activity, "https://127.0.0.1:18443/page.html?uid=${uid}", "");
        assertEquals(AGXBWebViewActivity.class.getName(), https.getComponent().getClassName());
        // For https only the placeholder is filled, and no t or s is added.
        assertEquals("https://127.0.0.1:18443/page.html?uid=10001", https.getStringExtra("URL"));

        // parse returns null for an unknown scheme, so the context is built directly here instead
        // of through start().
        assertNull(new MenuProcessorContext(menu("ftp://127.0.0.1/file", ""), activity).parse());
    }

    /** A context key without a value opens the error page naming it (devId, groupId, any other as others). */
    @Test
    public void absentParameter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pair holds the context value and the absentParam value expected. devId and groupId
        // are named as such, and nickName is reported as others. With uid,groupId only groupId is
        // reported, since the session gives uid a value.
        for (String[] key : new String[][]{{"devId", "devId"}, {"uid,groupId", "groupId"}, {"nickName", "others"}}) {
            Intent error = start(activity, ORDERS, key[0]);
            assertEquals(ErrorPageActivity.class.getName(), error.getComponent().getClassName());
            assertEquals(key[1], error.getStringExtra("absentParam"));
            // The error page's title is the menu's name as set in menu().
            assertEquals("菜单", error.getStringExtra("title"));
        }
    }

    /** Saved and read back twice, external:// and https:// urls stay as the server gave them. */
    @Test
    public void savedUrlsStay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Menu> menus = MenuProcessorContext.parseMenus("[{\"id\":\"1\",\"name\":\"商城\",\"url\":\"external://o2m/mall.html\"},"
                + "{\"id\":\"2\",\"name\":\"页面\",\"url\":\"https://127.0.0.1:18443/page.html\"}]", activity);
        // Two rounds of save and reload, so a url that changed on either saving or reading would
        // differ by the second round.
        for (int i = 0; i < 2; i++) {
            MenuProcessorContext.saveMenus(QRGApplication.getSelf(), menus);
            menus = MenuProcessorContext.getLocalMenus(activity);
        }
        assertEquals("o2m/mall.html", menus.get(0).getUrl());
        assertEquals("https://127.0.0.1:18443/page.html", menus.get(1).getUrl());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> menu(String url, String context) {
        // asMap is given alternating keys and values.
        return MapUtils.asMap("id", "1", "name", "菜单", "url", url, "context", context);
    }

    private static Intent start(Activity activity, String url, String context) {
        // Throws a NullPointerException when parse returns null, as it does for an unknown scheme.
        new MenuProcessorContext(menu(url, context), activity).parse().getMenuProcessor().start();
        return shadowOf(activity).getNextStartedActivity();
    }
}
