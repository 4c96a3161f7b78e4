/*
 * Bean for one shop-page module, with getter and setter pairs that fastjson maps to JSON keys by
 * property name.
 */
package com.unicom.zing.qrgo.entities.decorate;

/**
 * A module (floor) of the shop page; hasModified marks one edited in this session. Read by fastjson.
 */
public class DecorateModule {
    private String moduleId;
    private String moduleName;
    private String moduleDef;
    private boolean hasModified;

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleDef() {
        return moduleDef;
    }

    public void setModuleDef(String moduleDef) {
        this.moduleDef = moduleDef;
    }

    /**
     * The pair getHasModified/setHasModified gives fastjson the property name "hasModified", which
     * matches the field.
     */
    public boolean getHasModified() {
        return hasModified;
    }

    public void setHasModified(boolean hasModified) {
        this.hasModified = hasModified;
    }
}
