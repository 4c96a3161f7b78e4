/*
 * Maps a string key to the kind of parameter that is absent. Any key it does not know falls back
 * to OTHERS.
 */
package com.unicom.zing.qrgo.entities.common;

public enum AbsentParameter {
    DEVELOPER("devId"),
    GROUP("groupId"),
    OTHERS("others"),
    NONE("none");

    private String mValue;

    AbsentParameter(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public static AbsentParameter from(String value) {
        // Matching is exact and case-sensitive. Null, "DevId" and "others" all give OTHERS, since
        // equals is called on the constant.
        return DEVELOPER.getValue().equals(value) ? DEVELOPER : GROUP.getValue().equals(value) ? GROUP : NONE.getValue().equals(value) ? NONE : OTHERS;
    }
}
