/*
 * Holds one home-page function tile: an int image value, a label, a selected state and an id, all
 * set by the constructor and changeable later.
 */
package com.unicom.zing.qrgo.entities.decorate;

/**
 * 功能：首页功能模块实体
 **/
public class FuncModule {

    /**
     * The image is stored as an int, not as a path or URL.
     */
    private int funcImg;
    private String funcText;
    /**
     * The field is read through isFuncSelected() and written through setFuncSelected, which
     * assigns it unconditionally.
     */
    private boolean isFuncSelected;
    private String funcId;

    /**
     * Stores all four values as given, including the starting selected state.
     */
    public FuncModule(int funcImg, String funcText, boolean isFuncSelected, String funcId) {
        this.funcImg = funcImg;
        this.funcText = funcText;
        this.isFuncSelected = isFuncSelected;
        this.funcId = funcId;
    }

    public int getFuncImg() {
        return funcImg;
    }

    public void setFuncImg(int funcImg) {
        this.funcImg = funcImg;
    }

    public String getFuncText() {
        return funcText;
    }

    public void setFuncText(String funcText) {
        this.funcText = funcText;
    }

    public boolean isFuncSelected() {
        return isFuncSelected;
    }

    public void setFuncSelected(boolean funcSelected) {
        isFuncSelected = funcSelected;
    }

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }
}
