/*
 * Keeps one static device controller: type 17 gets a Bluetooth controller that is reused until
 * released.
 */
package com.rennevik.device;

public class RennevikSystemService {
	private static DeviceInterface mControl;
	
	public static DeviceInterface GetDefaultControl(int DevType){
		if(mControl==null){
			if(DevType==17){
				mControl = new RennevikBlueToothContorl();
			}
			return mControl;
		}else{
			// Replaced only when type 17 is requested and the cached controller reports another
			// type; other types receive whatever is cached.
			if(mControl!=null&&DevType!=mControl.GetDeviceType()&&DevType==17){
				mControl = new RennevikBlueToothContorl();
			}
			return mControl;
		}
	}
	
	public static void ReleaseDefaultControl(){
		mControl = null;
	}
}
