package com.unicom.zing.qrgo.eventBusMessage;

/**
 * Function: 刷新工作台的ui界面
 */
public class RefreshWorkUIMessage {
}
