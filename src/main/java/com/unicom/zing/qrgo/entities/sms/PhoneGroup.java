/*
 * Holds a named, timed group of phone numbers with a total and brief text in public fields.
 */
package com.unicom.zing.qrgo.entities.sms;

import java.util.List;

public class PhoneGroup {

    public String id;
    public String name;
    public String time;
    public int total;
    public String brief;
    public List<String> phoneNumbers;
}
