/*
 * Outcome of one device exchange: a result status and the received bytes.
 */
package com.rennevik.message;

public class CommunicationData {
	/**
	 * 返回值，>0 时表示收到数据
	 */
	public int result;
	public byte[] data;
}
