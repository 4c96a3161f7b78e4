/*
 * Checks that NfcReader logs on at a DeviceLogonService set up for one user and password, with
 * AppConfig.logonServer pointed at that service. The NFC user is set through HT303Reader before
 * each init. ready then shows whether the logon succeeded, and the service records the parameters
 * it received, among them the phone's device id.
 */
package evdezo.ht30x.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.ht30x.HT303Reader;
import evdezo.cc.util.AppConfig;

/** The NFC reader logs the phone on at the device logon service when it is set up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NfcReaderTest {

    @Test
    public void logsOnWithTheNfcUserAndThePhoneId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone-state permission and a set device id let the reader obtain the id it sends as
        // did.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000012345678");
        DeviceLogonService logon = new DeviceLogonService("shop01", "secret");
        // A static setting, so every NfcReader in this test logs on at this service.
        AppConfig.logonServer = logon.url();
        try {
            HT303Reader ht = HT303Reader.getIstance(app, null);
            ht.SetNFCUser("shop01", "secret");
            NfcReader reader = new NfcReader();
            reader.init(app, null);
            assertTrue(reader.ready);
            assertEquals("860000012345678", logon.last.get("did"));

            // A password the service was not set up with makes init leave ready false.
            ht.SetNFCUser("shop01", "wrong");
            reader = new NfcReader();
            reader.init(app, null);
            assertFalse(reader.ready);
        } finally {
            // Stops the service even when an assertion fails.
            logon.stop();
        }
    }
}
