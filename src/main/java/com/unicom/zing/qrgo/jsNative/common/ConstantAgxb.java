/*
 * Key prefix joined to a message code to name that message's Bundle entry, e.g. "B_E_250".
 */
package com.unicom.zing.qrgo.jsNative.common;

public class ConstantAgxb {
    public static final String AGXB_PREFIX = "B_E_";

}
