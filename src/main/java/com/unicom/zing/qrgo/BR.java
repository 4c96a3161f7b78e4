/*
 * Fixed integer identifiers, zero through four, one for each named binding variable.
 */
package com.unicom.zing.qrgo;

public class BR {
    public static final int _all = 0;

    public static final int buttonTag = 1;

    public static final int data = 2;

    public static final int partUiController = 3;

    public static final int showBackReasonForm = 4;
}
