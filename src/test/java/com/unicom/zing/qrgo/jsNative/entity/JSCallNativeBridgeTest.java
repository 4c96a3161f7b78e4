/*
 * Drives the page's logout through the object the index screen registers on its WebView under
 * AGXB, then checks that the screen hands over to login and that the exit flag is stored.
 */
package com.unicom.zing.qrgo.jsNative.entity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.login.LoginActivity;
import com.unicom.zing.qrgo.activities.work.IndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSCallNativeBridgeTest {
    @Rule
    public final Session session = new Session();

    /** The page calls AGXB.logout() (on the WebView's bridge thread): user-server/logout, then login. */
    @Test
    public void pageLogoutReturnsToLogin() throws Exception {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The interface comes back as a plain Object, so its logout method is found and called by
        // reflection.
        Object bridge = shadowOf(activity.getWebView()).getJavascriptInterface("AGXB");
        // The call runs on a thread of its own, and join waits for it to return before the test
        // starts waiting on the activity.
        Thread page = new Thread(() -> {
            try {
                bridge.getClass().getMethod("logout").invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        page.start();
        page.join();
        // The logout reply comes back asynchronously, so the test waits for the activity to begin
        // finishing before it reads the intent that was started.
        Backend.until(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", QRGApplication.getSelf().getSharedInfo("isExit").get("isExit"));
    }
}
