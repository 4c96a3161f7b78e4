/*
 * Result codes for card operations, with zero for success and negative numbers for failures. It
 * also provides a lookup that turns a code into a user-facing Chinese message.
 */
package device.ht30x;

public class OPSConstant {
	//-------------------------------------------------------
	/*OPS操作错误提示码
	 *0 -- 成功
	 * -1 -- 读卡器连接失败
	 * -2 -- 卡片选择错误   
	 * -3 -- 数据传送失败
	 */
	public static final int OPS_OK = 0;
	public static final int OPS_ConnectReaderFaild = -1;
	public static final int OPS_CardSelectFaild = -2;
	public static final int OPS_DataTransmitError = -3;
	public static final int OPS_NotBlankCard = -4;
	public static final int OPS_NOMacFound = -5;
	
	/**
	 * A code that is not listed keeps the initial unknown-error text, for example 1 or -6. OPS_OK
	 * falls into default, which only breaks, so 0 still returns the success message.
	 */
	public static String getFailuerMessage(int code)
	{
		String str = "未知错误";
		switch (code) {
		case OPS_ConnectReaderFaild:
			str = "读卡器连接失败";
			break;
		case OPS_CardSelectFaild:
			str = "SIM卡插入不正确";
			break;
		case OPS_DataTransmitError:
			str = "指令数据错误";
			break;			
		case OPS_NotBlankCard:
			str = "SIM卡不是空卡";
			break;
		case OPS_NOMacFound:
			str = "没有Mac数据";
			break;				
		case OPS_OK:
			str = "执行成功";		
	        default:    
	            break;            
	    }  
		return str;
	}	
	
}
