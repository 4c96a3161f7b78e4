package com.unicom.zing.qrgo.jsNative.btDevice.senter;

import com.unicom.zing.qrgo.jsNative.btDevice.BtDtUiHandler;

/**
 * 森特蓝牙读卡器使用的 UI Handler
 */
public class BtSenterUiHandler extends BtDtUiHandler {

}
