/*
 * Result of a SIM read or write, copied into a CardMessage for the caller.
 */
package com.rennevik.message;

public class SimCardInfo {
	public int respCode;
	public String respInfo;
	public int cardType;
	public String cardICCID;
}
