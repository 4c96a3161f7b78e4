/*
 * Holds shared constants: the what codes for BtReaderHandler messages, a device-type selector, and
 * the command bytes that BtDataCallback switches on.
 */
package com.brisara.client;

public class Value
{
	public static final int MESSAGE_CONNECT_BT   = 1;
	public static final int MESSAGE_STATE_CHANGE = 2;
	public static final int MESSAGE_IDCARD_DATA  = 3;
	
	public static final int TYPE_TELECOM  = 1;
	public static final int TYPE_UNICOM  = 2;
	/**
	 * DEVICE_TYPE is fixed at compile time to TYPE_UNICOM, and as a static final int it is inlined
	 * wherever it is used.
	 */
	public static final int DEVICE_TYPE  = TYPE_UNICOM;
	
	/**
	 * These two codes are compared against byte 13 of frames passed to onDataHandle_Unicom.
	 */
	public static final byte UNICOM_PROTO_DEVICE_CHECK = 0x01;
	public static final byte UNICOM_PROTO_READ_IDCARD = 0x04;
	
	/**
	 * The UL_ and DL_ codes are compared against byte 3 of frames passed to onDataHandle.
	 * DL_PROTO_UPGRADE_FRAME has no case there, and DL_PROTO_MODIFY_READ_IDCARD_TIME falls through
	 * to the default.
	 */
	public static final byte UL_PROTO_IDCARD_UPLOAD = 0x30;
	public static final byte DL_PROTO_UPGRADE_FRAME = 0x51;
	public static final byte DL_PROTO_READ_IDCARD_KAIKA = 0x52;
	public static final byte DL_PROTO_READ_IDCARD = 0x53;
	public static final byte DL_PROTO_MODIFY_DESKEY = 0x54;
	public static final byte DL_PROTO_MODIFY_MAJOR_ID = 0x55;
	public static final byte DL_PROTO_MODIFY_MINOR_ID = 0x56;
	public static final byte DL_PROTO_GET_MAJOR_ID = 0x57;
	public static final byte DL_PROTO_GET_RANDOM = 0x58;
	public static final byte DL_PROTO_READ_IDCARD_ENCRYPT = 0x59;
	public static final byte DL_PROTO_READ_IDCARD_ISKAER = 0x5b;
	public static final byte DL_PROTO_READ_IDCARD_READ_IMSI = 0x61;
	public static final byte DL_PROTO_READ_IDCARD_WRITE_IMSI = 0x62;
	public static final byte DL_PROTO_READ_IDCARD_WRITE_SMSC = 0x63;
	public static final byte DL_PROTO_MODIFY_READ_IDCARD_TIME = 0x65;
	public static final byte DL_PROTO_READ_IDCARD_READ_SMSC = 0x69;
	public static final byte DL_PROTO_READ_IDCARD_RESET = 0x70;
	
	public static final byte DL_PROTO_DEVICE_CHECK = 0x10;
}
