/*
 * Wraps one PhoneGroup in a public field so it can be posted as a message.
 */
package com.unicom.zing.qrgo.eventBusMessage;

import com.unicom.zing.qrgo.entities.sms.PhoneGroup;

public class DeletePhoneGroupMessage {
    public PhoneGroup group;

    public DeletePhoneGroupMessage(PhoneGroup group) {
        this.group = group;
    }
}
