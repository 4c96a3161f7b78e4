/*
 * Names the three ways the app lock can be entered, each paired with a lowercase string; from()
 * matches that string ignoring case and falls back to LOGIN for anything else, including null.
 */
package com.unicom.zing.qrgo.entities.login;

public enum AppLockEntryType {
	LOGIN("login"), RELOGIN("relogin"), CHANGE("change");
	private String mValue;

	private AppLockEntryType(String value) {
		this.mValue = value;
	}

	public String getValue() {
		return this.mValue;
	}

	public static AppLockEntryType from(String entry) {
		return RELOGIN.getValue().equalsIgnoreCase(entry) ? RELOGIN : 
			CHANGE.getValue().equalsIgnoreCase(entry) ? CHANGE : LOGIN;
         
	}

}
