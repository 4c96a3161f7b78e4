package com.unicom.zing.qrgo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unicom.zing.qrgo.QRGApplication;

import java.util.UUID;

public class DeviceIdFactory {

	private static final String FILE = "device_id";

	private static final String KEY = "uuid";

	/**
	 * Static, so every instance shares the one id resolved by whichever constructor runs first.
	 */
	private static String DEVICE_ID;

	public DeviceIdFactory(QRGApplication instance) {
		// Double-checked lazy init: the outer check avoids locking once set, and the inner check
		// stops two threads both computing and storing an id.
		if (DEVICE_ID == null) {
			synchronized (DeviceIdFactory.class) {
				if (DEVICE_ID == null) {
					final SharedPreferences prefs = instance.getSharedPreferences(FILE, 0);
					final String id = prefs.getString(KEY, null);

					// Once an id is persisted it always wins, so the id stays stable across later
					// constructions and restarts.
					if (id != null) {
						// Use the ids previously computed and stored in the prefs file
						DEVICE_ID = id;
					}
					else {
						final String androidId = Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);

						// Use the Android ID unless it's broken, in which case fallback on deviceId,
						// unless it's not available, then fallback on a random number which we store
						// to a prefs file
						if (!"9774d56d682e549c".equals(androidId)) {
							DEVICE_ID = androidId;
						}
						else {
							final TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE); 
							DEVICE_ID = tm.getDeviceId() == null ? UUID.randomUUID().toString() : tm.getDeviceId();
						}
						
						// Write the value out to the prefs file
						Log.i(DeviceIdFactory.class.getSimpleName(), "deviceId created: " + DEVICE_ID);
						// commit() writes synchronously, so the id is stored before the
						// constructor returns.
						prefs.edit().putString(KEY, DEVICE_ID).commit();
					}
				}
			}
		}
	}

	public String getDeviceId() {
		return DEVICE_ID;
	}

}
