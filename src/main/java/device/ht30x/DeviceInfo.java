package device.ht30x;

/**
 * What a reader tells of itself.
 */
public class DeviceInfo {
	/**
	 * Filled by SppBaseReader.getDeviceInfo; firmware and samId are empty when the reply lacks
	 * them.
	 */
	public String module;		// 型号
	public String firmware;		// 固件版本
	public String samId;		// 安全模块号
}
