/*
 * Groups two parallel sets of text values, one with the g prefix and one with the d prefix. Each
 * set holds a car report, a car condition and a remark. The getters and setters do no checks, so a
 * null or empty value passes through unchanged.
 */
package com.evtetec.carstransporter.entity;

import java.io.Serializable;

/**
 * ClassName: HandleInfo
 * <p/>
 * Description: 处理信息
 */
public class HandleInfo implements Serializable {
    private String gcarReport;
    private String gcarCondition;
    private String gremark;
    /**
     * The d fields mirror the g fields one for one, so a renamed or retyped field in one set
     * leaves the two sets no longer matching.
     */
    private String dcarReport;
    private String dcarCondition;
    private String dremark;

    public String getGcarReport() {
        return gcarReport;
    }

    public void setGcarReport(String gcarReport) {
        this.gcarReport = gcarReport;
    }

    public String getGcarCondition() {
        return gcarCondition;
    }

    public void setGcarCondition(String gcarCondition) {
        this.gcarCondition = gcarCondition;
    }

    public String getGremark() {
        return gremark;
    }

    public void setGremark(String gremark) {
        this.gremark = gremark;
    }

    public String getDcarReport() {
        return dcarReport;
    }

    public void setDcarReport(String dcarReport) {
        this.dcarReport = dcarReport;
    }

    public String getDcarCondition() {
        return dcarCondition;
    }

    public void setDcarCondition(String dcarCondition) {
        this.dcarCondition = dcarCondition;
    }

    public String getDremark() {
        return dremark;
    }

    public void setDremark(String dremark) {
        this.dremark = dremark;
    }
}
