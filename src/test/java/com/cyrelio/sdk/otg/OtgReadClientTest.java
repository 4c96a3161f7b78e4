package com.cyrelio.sdk.otg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/**
 * Robolectric's UsbDeviceConnection writes every bulkTransfer, IN endpoints too, to its outgoing
 * stream and lets incoming data reach only a UsbRequest, so the reader's replies cannot get to
 * UsbReadThread here: the client is tested up to finding and claiming the reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtgReadClientTest {

	/**
	 * Builds a device with no configurations whose serial reader answers every String call with
	 * "SN1" and every other call with null, so the devices made here differ only in vendor and
	 * product id.
	 */
	private static UsbDevice device(int vendorId, int productId) {
		return new UsbDevice.Builder("/dev/bus/usb/001/00" + vendorId % 7, vendorId, productId, 0, 0, 0, "maker", "reader", "1.0",
				new UsbConfiguration[0], "SN1", false, false, false, false, false)
				.build((IUsbSerialReader) Proxy.newProxyInstance(IUsbSerialReader.class.getClassLoader(),
						new Class<?>[]{IUsbSerialReader.class}, (p, m, a) -> m.getReturnType() == String.class ? "SN1" : null));
	}

	@Test
	public void findsOnlyThePermittedReader() {
		Application app = RuntimeEnvironment.getApplication();
		OtgReadClient client = OtgReadClient.getInstance();
		// The three codes follow the manager's state at each call: nothing attached, then one
		// device with permission, then a second device added without permission.
		assertEquals(217, client.connectDevice(app));
		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		shadowOf(usb).addOrUpdateUsbDevice(device(0x1234, 0x0001), true);
		assertEquals(219, client.connectDevice(app));
		shadowOf(usb).addOrUpdateUsbDevice(device(0x5000, 0x0500), false);
		assertEquals(218, client.connectDevice(app));
		assertEquals(0, client.getOtgState());
	}
}
