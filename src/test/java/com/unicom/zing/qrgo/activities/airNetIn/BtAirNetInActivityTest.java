/*
 * Walks the 空中入网 flow with a Bluetooth ID card reader. open starts the reader, clicks the
 * workbench menu, and feeds a scanned ICCID back to AirNetInScanActivity. It then builds
 * BtAirNetInActivity from the intent that screen starts, and the new screen asks for location
 * permission with request code 12. Each test answers that request through answerPermission. With
 * the permission granted, the test drives the discovery broadcasts, picks the reader from the
 * device dialog, waits for the card text, and checks the order page fetched from the backend. With
 * it denied, discovery never starts. close destroys the screen after every test.
 */
package com.unicom.zing.qrgo.activities.airNetIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisara.BrisaraReaderDevice;
import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.activities.qrscanner.CaptureActivity;
import com.unicom.zing.qrgo.activities.work.IndexActivityTest;
import com.unicom.zing.qrgo.activities.work.WorkbenchActivity;
import com.unicom.zing.qrgo.entities.workbench.Menu;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.Config;

import idcard.IdCardText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1000dp") // room for every menu of the workbench
public class BtAirNetInActivityTest {
    private static final String MAC = "00:15:83:0C:BF:EB";
    /**
     * Returned as the scan result, this ICCID must later appear in the order page's HTML.
     */
    private static final String ICCID = "89860112345678901234";

    @Rule
    public final Session session = new Session();
    private BrisaraReaderDevice reader;
    private ActivityController<BtAirNetInActivity> screen;
    private BtAirNetInActivity activity;

    @Before
    public void open() throws Exception {
        reader = new BrisaraReaderDevice(MAC);
        // The card fields the reader supplies. The name and number are what the screen shows and
        // the order page must contain; the address is checked in the page too.
        reader.text = IdCardText.of("张三", "1", "01", "19900307", "北京市西城区金融大街21号", "110102199003071234",
                "北京市公安局西城分局", "20150101", "20350101");
        reader.start();
        // 空中入网 on the workbench: the scanner reads the SIM's ICCID, which the reader screen is opened with
        WorkbenchActivity workbench = Robolectric.buildActivity(WorkbenchActivity.class, IndexActivityTest.followHomeLink("工作台")).setup().get();
        GridView menus = workbench.findViewById(R.id.frg_work_dragGridView);
        List<String> names = new ArrayList<>();
        // The menus load from the backend. names is rebuilt on every poll so a partly loaded grid
        // leaves no stale entries, and indexOf then gives the position to click.
        Backend.until(() -> {
            names.clear();
            for (int i = 0; i < menus.getAdapter().getCount(); i++) names.add(((Menu) menus.getAdapter().getItem(i)).getName());
            return names.contains("空中入网");
        });
        menus.performItemClick(null, names.indexOf("空中入网"), 0);
        Intent start = shadowOf(workbench).getNextStartedActivity();
        assertEquals(AirNetInScanActivity.class.getName(), start.getComponent().getClassName());
        Activity scanning = Robolectric.buildActivity(AirNetInScanActivity.class, start).setup().get();
        Intent scan = shadowOf(scanning).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Hands back the ICCID as the scanner's result; the scan screen is expected to finish and
        // start BtAirNetInActivity with it.
        shadowOf(scanning).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, ICCID));
        assertTrue(scanning.isFinishing());
        // The controller is kept so close can destroy the activity after each test.
        screen = Robolectric.buildActivity(BtAirNetInActivity.class, shadowOf(scanning).getNextStartedActivity()).setup();
        activity = screen.get();
        // The screen requests location permission on creation with code 12, the same code
        // answerPermission replies with.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @After
    public void close() {
        screen.destroy();
    }

    /** Location granted, discovery, the reader picked from the list, connect and read; 下一步 opens the order page with the card and the scanned ICCID. */
    @Test
    public void readsTheCardAndOpensTheOrderPage() throws Exception {
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // the system starts the discovery and finds the reader
        Backend.until(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader.device));
        // Idling lets the found-device broadcast reach the screen, so the device dialog exists
        // before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.device_list);
        // Position 0 is the reader, the only device broadcast as found.
        shadowOf(devices).performItemClick(0);
        // Connecting and reading go on through delayed main-looper messages. Each poll therefore
        // also moves the clock on by 500 ms, and the name is compared trimmed until it shows.
        Backend.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "张三".equals(text(R.id.id_card_name).trim());
        });
        assertEquals("110102199003071234", text(R.id.id_card_number));

        activity.findViewById(R.id.btn_next_step).performClick();
        // The page opens after a backend call, so the wait uses peek. Peek leaves the intent
        // queued for the next line to take.
        Backend.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AGXBWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("空中入网开户", page.getStringExtra("NAME"));
        String url = page.getStringExtra("URL");
        // The URL must be the configured airNetInUrl followed by a p parameter; the URL itself is
        // the assertion message.
        assertTrue(url, url.startsWith(Config.getStr("airNetInUrl") + "?p="));
        // Fetches the page from the backend; with the \A delimiter, Scanner returns the whole body
        // as one token.
        try (InputStream in = new URL(url).openStream()) {
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html, html.contains("张三 110102199003071234") && html.contains("北京市西城区金融大街21号") && html.contains(ICCID));
        }
    }

    @Test
    public void refusedLocationStopsBeforeDiscovery() {
        // A denial must leave discovery off and show the prompt asking for location permission.
        answerPermission(PackageManager.PERMISSION_DENIED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请允许使用地点权限以便进行蓝牙设备搜索，点击进度条重新开始", text(R.id.operate_prompt));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    /**
     * Only a grant changes the application's permissions, so a denial leaves
     * ACCESS_COARSE_LOCATION ungranted when the screen checks it. Either way the answer arrives
     * with code 12, as the system's reply would.
     */
    private void answerPermission(int grant) {
        // the system's dialog, answered (left in the started list, the wait for the order page would take it)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{grant});
    }

    /**
     * Reads a view of the screen as text; the id must belong to a TextView or the cast fails.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
