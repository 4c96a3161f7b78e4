/*
 * Tests ShareByBluetoothActivity against Robolectric's Bluetooth shadows. The activity starts
 * discovery when set up and lists devices announced through ACTION_FOUND broadcasts. When one is
 * picked and confirmed, it inserts a share row naming the device and the app's own APK and sets
 * result 981. It switches on an adapter that was off and switches it off again when destroyed. On
 * a device without Bluetooth it leaves with a toast.
 */
package com.sylaza.mobile.common.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sylaza.mobile.R;
import com.sylaza.mobile.common.bluetooth.activity.ShareByBluetoothActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareByBluetoothActivityTest {
    /**
     * Shadow default adapter; each test sets its enabled or supported state before the activity is
     * built.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a broadcast and idles the main looper, so the activity's receiver has run before the
     * test looks.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foundDeviceIsListedAndGetsTheApk() throws Exception {
        File apk = new File(app.getCacheDir(), "base.apk");
        new FileOutputStream(apk).close();
        // The application's sourceDir points at this empty cache file, so the APK the activity
        // shares is this file, which the URI check at the end relies on.
        app.getApplicationInfo().sourceDir = apk.getPath();
        shadowOf(adapter).setEnabled(true);
        ShareByBluetoothActivity a = Robolectric.buildActivity(ShareByBluetoothActivity.class).setup().get();
        assertTrue(adapter.isDiscovering());

        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("POS-1");
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Once discovery has finished, the search dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ListView list = a.findViewById(R.id.deviceListView);
        // Without a layout pass the ListView has no child rows; populateItems makes them, so row 0
        // can be read and clicked.
        shadowOf(list).populateItems();
        assertEquals("POS-1", ((TextView) list.getChildAt(0).findViewById(R.id.deviceNameTV)).getText().toString());
        shadowOf(list).performItemClick(0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(981, shadowOf(a).getResultCode());
        // The share shows up as the first insert made through the content resolver: its
        // destination is the picked device's address and its uri is the APK's file URI.
        ContentValues sent = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("00:11:22:33:44:55", sent.getAsString("destination"));
        assertEquals(android.net.Uri.fromFile(apk).toString(), sent.getAsString("uri"));
    }

    @Test
    public void bluetoothSwitchedOnForTheSearchIsSwitchedOffOnExit() {
        shadowOf(adapter).setEnabled(false);
        ActivityController<ShareByBluetoothActivity> c = Robolectric.buildActivity(ShareByBluetoothActivity.class).setup();
        // Setup switched on the adapter that was off and started the search.
        assertTrue(adapter.isEnabled());
        assertTrue(adapter.isDiscovering());
        c.destroy();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void deviceWithoutBluetoothIsToldAndLeft() {
        // Marks Bluetooth as unsupported; the activity then finishes during setup with its
        // init-error toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ShareByBluetoothActivity a = Robolectric.buildActivity(ShareByBluetoothActivity.class).setup().get();
        assertTrue(a.isFinishing());
        assertEquals("蓝牙初始化出错!", ShadowToast.getTextOfLatestToast());
    }
}
