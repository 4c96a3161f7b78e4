/*
 * Integer codes: connection types that HT303Reader switches on to pick a reader class, NFC card
 * kinds, and read and connect status codes numbered upward from 10000001.
 */
package device.ht30x;

public class Constant {
	// 连接类型
	public static final int TYPE_SPP_HT = 10;
	/**
	 * HT303Reader.RegisteReader maps both SPP values, 10 and 11, to the same SppReader class.
	 */
	public static final int TYPE_SPP_LT = 11;
	public static final int TYPE_BLE = 20;
	public static final int TYPE_NFC = 30;
	public static final int TYPE_USB = 40;
	/**
	 * USB gives UsbReader and UART gives SerialReader; a value outside these six types matches no
	 * case in RegisteReader.
	 */
	public static final int TYPE_UART = 50;
	// NFC支持类型
	public static final int NFC_TYPEA = 31;
	/**
	 * The NFC kind codes 31–33 sit just above TYPE_NFC (30), in that connection type's band of
	 * ten.
	 */
	public static final int NFC_TYPEB = 32;
	public static final int NFC_TYPEMifare = 33;
	//--------------------------------------------------------------------
	/** 开始读卡 */
	public final static int READ_CARD_START = 10000001;// 开始读卡 .
	/** 开始上传 */
	public final static int READ_CARD_PROGRESS_ZYZX = 20000002;// 开始上传
	/** 开始上传 */
	public final static int READ_CARD_PROGRESS = 10000002;// 开始上传.
	/** 读卡成功 */
	public final static int READ_CARD_SUCCESS = 10000003;// 读卡成功
	/** 读卡失败 */
	public final static int READ_CARD_FAILED = 10000004;// 读卡失败
	/** 连接设备成功 */
	public final static int READER_CONNECT_SUCCESS = 10000005;// 连接设备成功
	/** 连接设备失败 */
	public final static int READER_CONNECT_FAILD = 10000006;// 连接设备失败
	/** 断开读卡器成功 */
	public final static int READER_DISCONNECT_SUCCESS = 10000007;// 断开读卡器成功
	/** 读卡器连接丢失 */
	public final static int READER_CONNECTION_LOST = 10000008;// 读卡器连接丢失
	/** 卡正常 */
	public final static int CARD_SELECT_SUCCESS = 10000009;// 卡正常
	/** 找不到卡 */
	public final static int CARD_SELECT_FAILD = 10000010;// 找不到卡
	/** 准备连接读卡器 */
	public final static int READER_CONNECT_START = 10000011;
	/** 不支持OTG */
	public final static int OTG_NOT_SUPPORT = 10000012;
	/** 不支持NFC */
	public final static int NFC_NOT_SUPPORT = 10000013;
	/** 不支持UART */
	public final static int UART_NOT_SUPPORT = 10000014;
	/**  身份核实算法外部认证错误 */
	public final static int CLIENT_VERIFY_ERROR = 10000015;// 身份核实算法外部认证错误
}
