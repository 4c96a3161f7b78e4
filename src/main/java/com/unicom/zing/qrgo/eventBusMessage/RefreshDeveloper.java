/*
 * Carries no data; only its type tells receivers what was posted.
 */
package com.unicom.zing.qrgo.eventBusMessage;

public class RefreshDeveloper {
}
