/*
 * Holds the reader's model and versions, filled by KaerReadClient.getDeviceInfo from its reply
 * text; id is not set there.
 */
package com.cyrelio.sdk;

/** The reader's model and versions; retCode 0 = read. */
public class DeviceInfo {
	private final byte type;
	public String deviceType;
	public String softVersion;
	public String hardwareVersion;
	public int retCode;
	public byte[] id;

	public DeviceInfo(byte type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Prints every field except id.
		return "DeviceInfo{type=" + type + ", deviceType=" + deviceType + ", softVersion=" + softVersion
				+ ", hardwareVersion=" + hardwareVersion + ", retCode=" + retCode + "}";
	}
}
