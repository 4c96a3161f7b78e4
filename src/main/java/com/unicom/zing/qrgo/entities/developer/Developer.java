/*
 * Holds a developer's id, name, phone and department, plus bound and selected flags. A developer
 * that is bound cannot be newly marked as selected.
 */
package com.unicom.zing.qrgo.entities.developer;

/**
 * Description: 开发者实体
 */
public class Developer {
    private String mId;
    private String mName;
    private String mDepartName;
    private String mTel;
    /**
     * Both flags start false, so a new developer is neither bound nor selected.
     */
    private boolean mBound = false;
    private boolean mSelected;

    /**
     * The parameter order (id, name, tel, departName) differs from the field order. All four are
     * Strings, so swapping two of them still compiles.
     */
    public Developer(String id, String name, String tel, String departName) {
        mId = id;
        mName = name;
        mTel = tel;
        mDepartName = departName;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTel() {
        return mTel;
    }

    public void setTel(String tel) {
        mTel = tel;
    }

    public boolean isBound() {
        return mBound;
    }

    /**
     * Does not touch mSelected. Calling setSelected(true) and then setBound(true) leaves the
     * developer both bound and selected.
     */
    public void setBound(boolean bound) {
        mBound = bound;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        // When the developer is bound, any value is stored as false. For example, after
        // setBound(true), setSelected(true) leaves isSelected() false.
        mSelected = isBound() ? false : selected;
    }

    public String getDepartName() {
        return mDepartName;
    }

    public void setDepartName(String departName) {
        mDepartName = departName;
    }
}
