/*
 * Drives AGXBWebViewActivity's JavaScript bridge the way a loaded page would, then checks what the
 * user or the page would see: started intents, views, dialogs, toasts, files, broadcasts, or the
 * last URL the WebView loaded. Most tests open a screen with open or push and call a bridge method
 * through page, which finds the @JavascriptInterface method on the "AGXB" object by name and
 * argument count and runs it on a thread of its own. Answers from other screens (scanner,
 * permission dialog, camera, signing pad) are fed back with receiveResult or callOnActivityResult,
 * and idle then lets posted main-thread work run before anything is asserted. Because js reads the
 * last loaded URL, a callback into the page shows up as a javascript: URL.
 */
package com.unicom.zing.qrgo.jsNative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.common.QrPopularizeActivity;
import com.unicom.zing.qrgo.activities.common.WebBrowserActivity;
import com.unicom.zing.qrgo.activities.qrscanner.CaptureActivity;
import com.unicom.zing.qrgo.activities.share.ShareInfoActivity;
import com.unicom.zing.qrgo.activities.work.IndexActivity;
import com.unicom.zing.qrgo.common.ConstantParam;
import com.unicom.zing.qrgo.receiver.DownloadReceiver;
import com.unicom.zing.qrgo.signatureversion.SignatureversionAativity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bridge's commands as a page calls them: window.AGXB.x(...) on the WebView's own thread. */
@RunWith(RobolectricTestRunner.class)
public class AGXBWebViewActivityTest {
    /**
     * Every screen here opens on this address; variants add a query (?step=2, ?dev=D004, ?id=3) or
     * a fragment so a test can tell which page a load or an intent came from.
     */
    private static final String PAGE = "http://127.0.0.1:18080/web/sale.html";

    @Rule
    public final Session session = new Session();

    /** Home pushes a page, which pushes another; popOut by tag, goHome, goBack, titlePaging, the home tab bar. */
    @Test
    public void navigationAndPages() {
        // IndexActivity is passed to push and page, which take an AGXBWebViewActivity, so the home
        // screen carries the same bridge and starts the first web screen itself.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        AGXBWebViewActivity first = push(index, PAGE);
        AGXBWebViewActivity second = push(first, PAGE + "?step=2");
        // popOut is given the first page's address: only the second screen finishes, and the first
        // one stays open.
        page(second, "popOut", PAGE);
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());

        page(first, "goHome");
        // goHome loads the portal entry into the same WebView instead of starting a screen, so the
        // check reads the last loaded URL.
        assertEquals("http://127.0.0.1:18080/mashgo-portal/o2m/unifiedEnter?uid=10001&from=aidApp", js(first));
        // Two history entries make canGoBack true, so the first goBack steps back inside the
        // WebView (one goBack invocation) and the screen stays; the second goBack finishes the
        // screen.
        shadowOf(first.getWebView()).pushEntryToHistory(PAGE); // the page, then a link followed from it
        shadowOf(first.getWebView()).pushEntryToHistory(PAGE + "#more");
        assertEquals(true, page(first, "canGoBack"));
        page(first, "goBack");
        assertEquals(1, shadowOf(first.getWebView()).getGoBackInvocations());
        assertFalse(first.isFinishing());
        page(first, "goBack");
        assertTrue(first.isFinishing());

        // titlePaging takes a JSON array of tabs, each with a title and url, and answers by
        // starting MultiTitleAGXBWebViewActivity.
        page(index, "titlePaging", "[{\"title\":\"订单\",\"url\":\"" + PAGE + "\"}]");
        Intent tabs = shadowOf(index).getNextStartedActivity();
        assertEquals(MultiTitleAGXBWebViewActivity.class.getName(), tabs.getComponent().getClassName());
        // The parent of the main nav button is checked, so "false" hides the whole tab bar rather
        // than one button.
        page(index, "toggleSuspendBar", "false");
        assertEquals(View.GONE, ((View) index.findViewById(R.id.activity_index_radiobutton_nav_main).getParent()).getVisibility());
    }

    /** setTitle, the right button and its callback, the more-menu a page sets, hiding the title bar. */
    @Test
    public void titleButtonsAndMoreMenu() {
        AGXBWebViewActivity activity = open(PAGE);
        page(activity, "setTitle", "订单详情");
        assertEquals("订单详情", ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());
        // The callback is stored by name; the click posts its work, so idle has to run before the
        // javascript:onSave() load can be seen.
        page(activity, "setRightButton", "{\"title\":\"保存\",\"callback\":\"onSave\"}");
        TextView right = activity.findViewById(R.id.agxb_btn_right);
        assertEquals("保存", right.getText().toString());
        right.performClick();
        idle();
        assertEquals("javascript:onSave()", js(activity));
        // An empty object carries no title, and the right button is hidden.
        page(activity, "setRightButton", "{}");
        assertEquals(View.GONE, right.getVisibility());

        // The keys of the setMore object pick the menu entries: qr and refresh are given and share
        // is not, so the share option stays GONE.
        page(activity, "setMore", "{\"qr\":{\"title\":\"推广码\",\"content\":\"" + PAGE + "?dev=D004\"},\"refresh\":{}}");
        View more = activity.findViewById(R.id.agxb_btn_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The menu is a PopupWindow, so it is read from the application shadow's latest popup
        // rather than from the activity's views.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.menu_option_share).getVisibility());
        menu.findViewById(R.id.menu_option_qr).performClick();
        Intent qr = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrPopularizeActivity.class.getName(), qr.getComponent().getClassName());
        // The qr entry's content reaches QrPopularizeActivity unchanged under QR_VALUE.
        assertEquals(PAGE + "?dev=D004", qr.getStringExtra("QR_VALUE"));

        page(activity, "toggleNavigationBar", "false");
        assertEquals(View.GONE, activity.findViewById(R.id.headerView).getVisibility());
    }

    /** alert (JSON or plain text) and confirm call the page back with the choice; HUDLoading shows until HUDLoaded; HUDMessage. */
    @Test
    public void alertConfirmAndHud() {
        AGXBWebViewActivity activity = open(PAGE);
        // The alert's message is shown in an AlertDialog; the positive button calls the named
        // callback with no argument.
        page(activity, "alert", "{\"title\":\"提示\",\"message\":\"已保存\",\"callback\":\"onOk\"}");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已保存", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:onOk()", js(activity));
        page(activity, "confirm", "{\"message\":\"确定删除？\",\"callback\":\"onAsk\"}");
        // confirm passes the user's choice: the negative button yields onAsk(false).
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("javascript:onAsk(false)", js(activity));
        // A plain string that is not JSON is still shown, whole, as the message.
        page(activity, "alert", "余额不足"); // plain text instead of JSON
        assertEquals("余额不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // HUDLoading shows a dialog and HUDLoaded dismisses that same dialog, read back as the
        // latest one.
        page(activity, "HUDLoading", "提交中");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page(activity, "HUDLoaded");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        page(activity, "HUDMessage", "已复制");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    /** share asks for storage first; granted, the page's title, text and address go to the share screen. */
    @Test
    public void share() {
        AGXBWebViewActivity activity = open(PAGE);
        page(activity, "share", "{\"title\":\"新品\",\"content\":\"快来看看\",\"url\":\"" + PAGE + "?id=3\"}");
        // share first opens the permission dialog for WRITE_EXTERNAL_STORAGE under SHARE_REQUEST;
        // only after it is granted is ShareInfoActivity started.
        answer(activity, ConstantParam.SHARE_REQUEST, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("新品", share.getStringExtra("Title"));
        // startsWith leaves room for anything the share code adds after the page's address.
        assertTrue(share.getStringExtra("URL").startsWith(PAGE + "?id=3"));
    }

    /** qrcode answers the QR of the content, or calls back with it; an icon sits in the middle, sized or not; saveQRCode puts it on its card in the album. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the icon is drawn on the code
    public void qrcodeAndSavingPictures() {
        AGXBWebViewActivity activity = open(PAGE);
        // size is spliced into each JSON request, giving a 150 by 150 picture.
        String content = PAGE + "?dev=D004", size = ",\"width\":150,\"height\":150";
        // Without a callback, qrcode answers at once with the picture as a quoted JS string
        // literal, which picture strips and decodes.
        String plain = (String) page(activity, "qrcode", "{\"content\":\"" + content + "\"" + size + "}");
        Bitmap qr = picture(plain);
        assertEquals(150, qr.getWidth());
        assertEquals(content, qrText(qr));
        // With a callback the same literal is handed to onQr later, hence the wait; it must equal
        // the answer given without one.
        page(activity, "qrcode", "{\"content\":\"" + content + "\"" + size + ",\"callback\":\"onQr\"}");
        Backend.until(() -> js(activity).startsWith("javascript:onQr("));
        assertEquals("javascript:onQr(" + plain + ")", js(activity));
        String icon = (String) page(activity, "qrcode", "{\"content\":\"" + content + "\",\"width\":120,\"height\":120"
                + ",\"icon\":\"data:image/png;base64," + redPng() + "\",\"iconWidth\":24,\"iconHeight\":24}");
        // At 120 by 120 the point (60, 60) is the centre, under the icon; the code's own modules
        // are only black or white, so any other colour shows the red icon was drawn there.
        int middle = picture(icon).getPixel(60, 60); // the icon's plate, where the code has black or white
        assertTrue(middle != Color.BLACK && middle != Color.WHITE);
        assertEquals(content, qrText(picture(icon))); // still scans under the icon
        // No iconWidth or iconHeight is given, and decoding must still yield the content.
        String unsized = (String) page(activity, "qrcode", "{\"content\":\"" + content + "\",\"width\":120,\"height\":120"
                + ",\"icon\":\"data:image/png;base64," + redPng() + "\"}"); // no iconWidth/iconHeight: a default size
        assertEquals(content, qrText(picture(unsized)));

        // Granting storage up front means saveQRCode opens no permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page(activity, "saveQRCode", "{\"content\":\"" + content + "\",\"title\":\"王小明的店\",\"text\":\"扫码进店\"}");
        // Only the scan-file broadcast is kept; with several, the last one wins.
        AtomicReference<Intent> scan = new AtomicReference<>(); // the media scanner is told last
        Backend.until(() -> {
            // The loop walks a copy, so broadcasts sent while saving do not change the list under
            // it.
            for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
                if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) scan.set(i);
            }
            return scan.get() != null;
        });
        // The scan broadcast's data is a file URI; its path is the saved card, which must lie
        // directly in the public Pictures folder and not be empty.
        File card = new File(scan.get().getData().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), card.getParentFile());
        assertTrue(card.length() > 0);
    }

    /** downloadFile: a data: picture lands in the public DCIM folder, a web address goes to the download manager. */
    @Test
    public void download() {
        AGXBWebViewActivity activity = open(PAGE);
        // A data: URL is decoded and written under fileName in the public DCIM folder; redPng
        // draws 20 by 20, so a width of 20 shows the picture came through intact.
        page(activity, "downloadFile", "{\"url\":\"data:image/png;base64," + redPng() + "\",\"fileName\":\"red.jpg\"}");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "red.jpg");
        assertTrue(saved.isFile());
        assertEquals(20, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        // A web address becomes a DownloadManager request, looked up by the id
        // DownloadReceiver.sId holds.
        page(activity, "downloadFile", "{\"url\":\"http://127.0.0.1:18080/files/price.pdf\"}");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("http://127.0.0.1:18080/files/price.pdf"), shadowOf(shadowOf(dm).getRequest(DownloadReceiver.sId)).getUri());
    }

    /** scanBarcode calls back with the code; scanICCID scans card after card until the scanner is left. */
    @Test
    public void scanning() {
        AGXBWebViewActivity activity = open(PAGE);
        // The callback name is given as the only argument; the scanned code comes back as a quoted
        // string.
        page(activity, "scanBarcode", "onScan");
        scanned(activity, Activity.RESULT_OK, "6901234567892");
        assertEquals("javascript:onScan(\"6901234567892\")", js(activity));

        // scanICCID restarts the scanner after every RESULT_OK, as each scanned call expects a new
        // CaptureActivity start; RESULT_CANCELED ends the run.
        page(activity, "scanICCID");
        scanned(activity, Activity.RESULT_OK, "89860112345678901234");
        scanned(activity, Activity.RESULT_OK, "89860112345678901235");
        scanned(activity, Activity.RESULT_CANCELED, null);
        // The codes are sent as a JSON array inside a JS string, so the array's own quotes appear
        // escaped.
        assertEquals("javascript:scanICCIDCallback(\"[\\\"89860112345678901234\\\",\\\"89860112345678901235\\\"]\")", js(activity));
        // After the cancel no further scanner is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** positioningTask answers the device's position once location is allowed. */
    @Test
    public void location() {
        // Permission, an enabled GPS provider and a simulated fix are all set before the screen
        // opens, so positioningTask can answer at once with latitude and longitude as JSON.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        AGXBWebViewActivity activity = open(PAGE);
        assertEquals("{\"latitude\":39.9,\"longitude\":116.4}", page(activity, "positioningTask", ""));
    }

    /** signature: the signing screen's drawing comes back to the page as a JPEG data URL (under a locale whose dates hold slashes). */
    @Test
    @Config(qualifiers = "ja")
    public void signature() {
        AGXBWebViewActivity activity = open(PAGE);
        page(activity, "signature", "onSign");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The signing screen is built from the intent signature started, so it receives what the
        // bridge put there.
        SignatureversionAativity signing = Robolectric.buildActivity(SignatureversionAativity.class, intent).setup().get();
        View pad = signing.findViewById(R.id.sv_main_activity);
        long t = SystemClock.uptimeMillis();
        // Down, move and up draw one stroke from (20, 20) through (120, 80) to (200, 60) over 100
        // ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 60, 0));
        // Saving finishes the signing screen with a result; that result is then handed back to the
        // web screen.
        signing.findViewById(R.id.bt_save_main_activity).performClick();
        assertTrue(signing.isFinishing());
        shadowOf(activity).receiveResult(intent, shadowOf(signing).getResultCode(), shadowOf(signing).getResultIntent());
        idle();
        // The drawing reaches onSign as a data URL with an image/jpg prefix.
        assertTrue(js(activity).startsWith("javascript:onSign(\"data:image/jpg;base64,"));
    }

    /** customCamera: the camera writes where it is told, and the page receives the photo. */
    @Test
    public void camera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The provider is registered under MediaStore's authority so the camera code's call on
        // that authority has an answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        AGXBWebViewActivity activity = open(PAGE);
        // customCamera starts ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT a file URI; the test writes
        // the camera's output there itself.
        page(activity, "customCamera", "false");
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // The callback carries exactly the five written bytes in Base64: ff d8 01 02 03 encodes to
        // /9gBAgM=.
        assertEquals("javascript:customCameraCallback(\"data:image/jpeg;base64,/9gBAgM=\")", js(activity));
        // The photo file is deleted once its contents have been sent to the page.
        assertFalse(photo.exists());
    }

    /** The screen made again while the camera is open (the phone turned) takes the camera's answer; its page, loaded anew, asked for nothing. */
    @Test
    public void cameraAnswerAfterTheScreenIsMadeAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityController<AGXBWebViewActivity> screen = Robolectric.buildActivity(AGXBWebViewActivity.class,
                new Intent().putExtra(ConstantParam.INTENT_PARAMS_KEY_URL, PAGE)).setup();
        page(screen.get(), "customCamera", "false");
        // The request code is taken before recreate, since the new instance must get the answer
        // under the same code.
        int request = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;
        // recreate builds a new activity, whose WebView loads PAGE again.
        screen.recreate();
        shadowOf(screen.get()).callOnActivityResult(request, Activity.RESULT_OK, null);
        idle();
        // The last load is still PAGE: the new page made no request, so no callback was called
        // into it.
        assertEquals(PAGE, js(screen.get()));
    }

    /** authWechat: WeChat's answer (the WXINFO broadcast with a code) becomes the user's openId and nickName. */
    @Test
    public void wechat() {
        AGXBWebViewActivity activity = open(PAGE);
        page(activity, "authWechat", "onWx");
        // The broadcast stands for WeChat's reply; its code extra is what the bridge trades for
        // user info.
        activity.sendBroadcast(new Intent("com.unicom.msgo.WXINFO").putExtra("code", "wx-auth-7f3a"));
        // The answer arrives asynchronously, so the test waits for the onWx call.
        Backend.until(() -> js(activity).startsWith("javascript:onWx("));
        String call = js(activity);
        // The argument is a JS string whose text is JSON, so it is parsed twice: once to the
        // string, then to the object.
        Object info = JSON.parse((String) JSON.parse(call.substring("javascript:onWx(".length(), call.length() - 1)));
        // Comparing parsed objects makes the key order irrelevant.
        assertEquals(JSON.parse("{\"openId\":\"oWx7f3a10001\",\"nickName\":\"小明\"}"), info);
    }

    /** Refused permissions: no camera is opened and the location stays unknown; a left scanner calls nothing back. */
    @Test
    public void refusedPermissionsAndCancelledScan() {
        AGXBWebViewActivity activity = open(PAGE);
        page(activity, "customCamera", "false");
        // answer checks that the pending request carries this code and CAMERA, then refuses it; no
        // capture intent follows.
        answer(activity, 0x65, Manifest.permission.CAMERA, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Without permission positioningTask answers "{}" and asks for location, which is refused
        // next.
        assertEquals("{}", page(activity, "positioningTask", ""));
        answer(activity, ConstantParam.LOCATION_REQUEST, Manifest.permission.ACCESS_FINE_LOCATION, false);

        page(activity, "scanBarcode", "onScan");
        scanned(activity, Activity.RESULT_CANCELED, null);
        // A cancelled scan leaves PAGE as the last load, so nothing was called back.
        assertEquals(PAGE, js(activity));
    }

    // ------------------------------------------------------------------ a page and its calls

    private static AGXBWebViewActivity open(String url) {
        // The address goes under INTENT_PARAMS_KEY_URL, the key the screen reads its page from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AGXBWebViewActivity.class)
                .putExtra(ConstantParam.INTENT_PARAMS_KEY_URL, url);
        return Robolectric.buildActivity(AGXBWebViewActivity.class, intent).setup().get();
    }

    /** The page calls pushIn(url); the pushed page is started as the intent asks. */
    private static AGXBWebViewActivity push(AGXBWebViewActivity from, String url) {
        page(from, "pushIn", url);
        // The pushed screen is built from the intent pushIn started, then must have loaded exactly
        // the url asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AGXBWebViewActivity.class.getName(), intent.getComponent().getClassName());
        AGXBWebViewActivity pushed = Robolectric.buildActivity(AGXBWebViewActivity.class, intent).setup().get();
        assertEquals(url, js(pushed));
        return pushed;
    }

    /** window.AGXB.method(args) on a thread of its own, as the WebView calls the bridge; the main looper runs meanwhile. */
    private static Object page(AGXBWebViewActivity activity, String method, Object... args) {
        // The object the activity registered on its WebView under the name AGXB, the name pages
        // use in window.AGXB.
        Object bridge = shadowOf(activity.getWebView()).getJavascriptInterface("AGXB");
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The WebView calls bridge methods off the main thread, so work a method posts to the main
        // thread must not run inline here either.
        Thread thread = new Thread(() -> {
            try {
                for (Method m : bridge.getClass().getMethods()) {
                    // Matching is by name, argument count and the @JavascriptInterface annotation;
                    // the first match found is called.
                    if (m.getName().equals(method) && m.getParameterCount() == args.length
                            && m.isAnnotationPresent(JavascriptInterface.class)) {
                        result.set(m.invoke(bridge, args));
                        return;
                    }
                }
                error.set(new NoSuchMethodException(method));
            } catch (InvocationTargetException e) {
                // The invoked method's own exception is unwrapped so the failure names it.
                error.set(e.getCause());
            } catch (ReflectiveOperationException e) {
                error.set(e);
            }
        });
        thread.start();
        // Backend.until keeps the main looper running while the call waits on it, so a bridge
        // method that blocks on main-thread work can finish.
        Backend.until(() -> !thread.isAlive());
        idle(); // what the call posted to the main thread just before it returned
        // An exception on the other thread would not fail the test, so it is rethrown here.
        if (error.get() != null) throw new AssertionError(method, error.get());
        return result.get();
    }

    /** The last URL the page's WebView loaded: a page, or a javascript: call back into it. */
    private static String js(AGXBWebViewActivity activity) {
        return shadowOf(activity.getWebView()).getLastLoadedUrl();
    }

    private static void idle() {
        // The condition holds at once; the call is made for the queued main-thread work that
        // Backend.until runs before it returns.
        Backend.until(() -> true);
    }

    /** The activity asked for the permission (the system's dialog opened); the user allows or refuses it. */
    private static void answer(Activity activity, int requestCode, String permission, boolean allow) {
        // Only the first requested permission is checked against the expected one.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request shows up as a started activity with ACTION_REQUEST_PERMISSIONS.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        // The grant is recorded before the result arrives, so a permission check made while
        // handling it sees the same answer.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The names and results extras are the arrays an Activity's onRequestPermissionsResult is
        // built from.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        idle();
    }

    /** The media scanner a device has: Intent hands the camera's file:// output to it (targetSdk < 30). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            // The answer's EXTRA_STREAM is a file URI of the path passed in arg.
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg))); // the file keeps its own address
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The scanner the page opened answers (RESULT_CANCELED: the user left it). */
    private static void scanned(AGXBWebViewActivity activity, int resultCode, String code) {
        // Each answer expects a CaptureActivity to have been started; a null code delivers no
        // result intent.
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, resultCode, code == null ? null : new Intent().putExtra(CaptureActivity.EXTRA_RESULT, code));
        idle();
    }

    /** The picture of a JS string literal 'data:image/png;base64,...'. */
    private static Bitmap picture(String literal) {
        // The answer must be a single-quoted literal of a PNG data URL.
        assertTrue(literal, literal.startsWith("'data:image/png;base64,") && literal.endsWith("'"));
        String dataUrl = literal.substring(1, literal.length() - 1);
        // Only the text after the first comma is Base64.
        byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String qrText(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // The pixels go through HybridBinarizer into QRCodeReader; a picture with no readable
            // code fails the test.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError("no QR code in the picture", e);
        }
    }

    private static String redPng() {
        // A 20 by 20 red PNG, Base64 encoded with NO_WRAP so no line breaks end up inside the JSON
        // strings it is spliced into.
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Page links: external:// opens as a menu, a local:// class this client lacks asks for an upgrade, tel: dials, http of the app's host stays in the page. */
    @Test
    public void pageLinks() {
        // This screen gets its page under the "URL" extra.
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

        // tel: starts ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10010"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // false leaves the load to the WebView: the app's own host stays in the page.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/web/developer.html"));
        // another site goes to the browser, away from the bridge
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/page.html"));
        // Another site is handed to ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
