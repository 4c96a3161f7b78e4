/*
 * Bundles the selected phone groups, their ids as one string, and the full group list in public
 * fields. The constructor's last argument fills allGroups.
 */
package com.unicom.zing.qrgo.eventBusMessage;

import com.unicom.zing.qrgo.entities.sms.PhoneGroup;

import java.util.List;

public class SmsSendHistorySelectedMessage {
    public List<PhoneGroup> allGroups;
    public String selectedIds;
    public List<PhoneGroup> selectedGroups;

    public SmsSendHistorySelectedMessage(String selectedIds, List<PhoneGroup> selectedGroups, List<PhoneGroup> allPhoneGroup) {
        this.selectedIds = selectedIds;
        this.selectedGroups = selectedGroups;
        this.allGroups = allPhoneGroup;
    }
}
