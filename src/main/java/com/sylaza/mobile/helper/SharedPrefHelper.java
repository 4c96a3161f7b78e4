/*
 * Reads and writes single string values in a private preferences file named on each call; put()
 * uses commit(), so the write has finished when it returns.
 */
package com.sylaza.mobile.helper;

import android.content.Context;

/**
 * SharedPreferences读写
 */
public class SharedPrefHelper {
	private final Context context;

	public SharedPrefHelper(Context context) {
		this.context = context;
	}

	public void put(String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public String get(String file, String key, String defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
