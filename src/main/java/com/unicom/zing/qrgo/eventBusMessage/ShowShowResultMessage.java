/*
 * Carries a single message string in a public field.
 */
package com.unicom.zing.qrgo.eventBusMessage;

public class ShowShowResultMessage {

    public String msg;

    public ShowShowResultMessage(String m) {
        this.msg = m;
    }

}
