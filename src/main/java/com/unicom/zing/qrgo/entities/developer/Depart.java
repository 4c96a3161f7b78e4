package com.unicom.zing.qrgo.entities.developer;

/**
 * A department, the group under which developers are listed.
 */
public class Depart {
    /**
     * Set only in the constructor.
     */
    private String code;
    private String name;

    public Depart(String departCode, String departName) {
        this.code = departCode;
        this.name = departName;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
