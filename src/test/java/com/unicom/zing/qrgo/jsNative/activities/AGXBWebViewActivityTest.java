package com.unicom.zing.qrgo.jsNative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.common.WebBrowserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AGXBWebViewActivityTest {
    @Rule
    public final Session session = new Session();

    /** Page links: external:// opens as a menu, a local:// class this client lacks asks for an upgrade, tel: dials, http stays in the page. */
    @Test
    public void pageLinks() {
        Intent page = new Intent().putExtra("URL", "http://127.0.0.1:18080/web/promote.html");
        AGXBWebViewActivity activity = Robolectric.buildActivity(AGXBWebViewActivity.class, page).setup().get();
        WebView web = activity.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "external://o2m/mall.html"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), external.getComponent().getClassName());
        assertTrue(external.getStringExtra("URL").contains("\"target\":\"http://127.0.0.1:18080/mashgo-portal/o2m/mall.html\""));

        assertTrue(client.shouldOverrideUrlLoading(web, "local://com.unicom.zing.qrgo.activities.NoSuchActivity"));
        assertEquals("请升级至最新版本的客户端", ShadowToast.getTextOfLatestToast());

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10010"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/web/developer.html"));
    }
}
