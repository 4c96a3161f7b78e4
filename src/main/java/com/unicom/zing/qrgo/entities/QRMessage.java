package com.unicom.zing.qrgo.entities;

/**
 * An entry of the message list (Tidings); no code reads its fields.
 */
public class QRMessage {
}
