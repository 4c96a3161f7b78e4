/*
 * Wraps one OrderDetailData in a public field so it can be posted as a message.
 */
package com.unicom.zing.qrgo.eventBusMessage;

import com.unicom.zing.qrgo.entities.order.OrderDetailData;

public class RefreshOrderMessage {
    public RefreshOrderMessage(OrderDetailData detail) {
        this.detail = detail;
    }

    public OrderDetailData detail;
}
