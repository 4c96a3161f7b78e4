package evdezo.cc.util;

/**
 * Settings of the HT30x reader code.
 */
public class AppConfig {
	/** logs the frames sent and received */
	public static boolean DEBUG = false;
	/** who logs the NFC reader on (HT303Reader.SetNFCUser) */
	public static String nfcUserName = "";
	/**
	 * Password that goes with nfcUserName.
	 */
	public static String nfcPassword = "";
	/** the device logon service of the NFC reader; it runs on this machine */
	public static String logonServer = System.getProperty("ht30x.logon.server", "http://127.0.0.1:18080");
}
