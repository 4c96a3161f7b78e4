/*
 * Mutable holder for the latest SIM read, SIM write and ID-card read outcomes. It returns each
 * field as last stored, or null if nothing was set.
 */
package com.unicom.zing.qrgo.jsNative.btDevice;

import java.util.Map;

public class BtDtResult {
    private Map mSimReadResult;
    private Map mSimWriteResult;
    private IdCardInfo mIdCardReadResult;

    public Map getSimReadResult() {
        return mSimReadResult;
    }

    public void setSimReadResult(Map simReadResult) {
        mSimReadResult = simReadResult;
    }

    public Map getSimWriteResult() {
        return mSimWriteResult;
    }

    public void setSimWriteResult(Map simWriteResult) {
        mSimWriteResult = simWriteResult;
    }

    public IdCardInfo getIdCardReadResult() {
        return mIdCardReadResult;
    }

    public void setIdCardReadResult(IdCardInfo idCardReadResult) {
        mIdCardReadResult = idCardReadResult;
    }
}
