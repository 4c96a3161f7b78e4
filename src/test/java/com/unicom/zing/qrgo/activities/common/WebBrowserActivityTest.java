/*
 * Tests WebBrowserActivity as a promotion opens it, under the manager session. open builds it with
 * the extras a promotion passes and five menu items. menu clicks the menu button, asserts the
 * chosen item is visible in the popup, and clicks it. One test checks reload, the home page, and
 * sharing through ShareInfoActivity to the backend. The other renders the QR code with native
 * graphics and saves it to external storage.
 */
package com.unicom.zing.qrgo.activities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.share.ShareInfoActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
    /**
     * Also passed as QR_VALUE, so the QR page is expected to receive this same URL.
     */
    static final String URL = "http://127.0.0.1:18080/web/act-a01.html";

    @Rule
    public final Session session = new Session(Session.MANAGER);

    /** The browser as a promotion opens it, with every menu item of MENU_CONFIG. */
    public static WebBrowserActivity open() {
        Intent intent = new Intent(QRGApplication.getSelf(), WebBrowserActivity.class).putExtra("URL", URL)
                .putExtra("NAME", "5G新机节").putExtra("SHARE_COPY", "到店有礼").putExtra("QR_VALUE", URL)
                .putExtra("SHARE_IMG", "http://127.0.0.1:18080/img/act/a01.png")
                .putExtra("MENU_CONFIG", "[\"share\",\"refresh\",\"home\",\"qrtag\",\"smsShare\"]");
        return Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
    }

    /** Opens the menu and picks one of its items. */
    public static void menu(WebBrowserActivity browser, int item) {
        browser.findViewById(R.id.btn_browser_menu).performClick();
        View options = shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView();
        // Fails if MENU_CONFIG did not enable the item, since a hidden view would still accept
        // performClick.
        assertEquals(View.VISIBLE, options.findViewById(item).getVisibility());
        options.findViewById(item).performClick();
        // Idling runs any work the item posted to the main looper before the caller checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Refresh reloads the page, home opens the microhall's home page, share goes through ShareInfoActivity to the share service. */
    @Test
    public void refreshHomeAndShare() throws Exception {
        WebBrowserActivity browser = open();
        WebView web = browser.findViewById(R.id.web_browser);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        menu(browser, R.id.menu_option_refresh);
        // The WebView shadow counts reload calls; exactly one means refresh reloaded once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        menu(browser, R.id.menu_option_home);
        // The home item loads the portal entry page on the backend instead of reloading URL.
        assertEquals("http://127.0.0.1:18080/mashgo-portal/o2m/unifiedEnter?uid=10002&from=aidApp", shadowOf(web).getLastLoadedUrl());

        menu(browser, R.id.menu_option_share);
        Intent share = shadowOf(browser).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), share.getComponent().getClassName());
        // The title joins SHARE_COPY and NAME with '&': "到店有礼" and "5G新机节" give "到店有礼&5G新机节".
        assertEquals("到店有礼&5G新机节", share.getStringExtra("Title"));
        assertEquals("http://127.0.0.1:18080/img/act/a01.png", share.getStringExtra("SHARE_IMG"));
        ShareInfoActivity info = Robolectric.buildActivity(ShareInfoActivity.class, share).setup().get();
        // WRITE_EXTERNAL_STORAGE is granted before the commit, so sharing is tested with that
        // permission held.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.btn_shear_commit).performClick();
        // The share call goes to the backend, so success shows only in a later toast.
        Backend.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The QR tag opens the page's QR code, whose picture is saved to the album (decoded again for the media store). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeSaved() throws Exception {
        WebBrowserActivity browser = open();
        menu(browser, R.id.menu_option_qr);
        Intent qr = shadowOf(browser).getNextStartedActivity();
        assertEquals(URL, qr.getStringExtra("QR_VALUE"));
        QrPopularizeActivity code = Robolectric.buildActivity(QrPopularizeActivity.class, qr).setup().get();
        // Idling runs pending main-looper work before the QR drawable is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) code.findViewById(R.id.img_qr)).getDrawable());
        shadowOf(code.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the context-menu handler directly with item id 0 instead of long-pressing the
        // image.
        code.onContextItemSelected(new RoboMenuItem(0)); // 保存
        assertEquals("成功保存至相册", ShadowToast.getTextOfLatestToast());
        // One file in QRCodeGo2 under external storage shows the picture was written exactly once.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "QRCodeGo2").list().length);
    }
}
