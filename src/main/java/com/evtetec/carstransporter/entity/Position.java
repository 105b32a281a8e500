/*
 * Holds five String values: positions, positionsOffline, carTotalNo, leftPositions and
 * maxPosition. Four of these share names with HomeCourse fields. Values are stored and returned
 * unchanged. No relation between leftPositions, maxPosition and carTotalNo is computed or checked
 * here, so numeric use needs parsing by the caller.
 */
package com.evtetec.carstransporter.entity;

import java.io.Serializable;

public class Position implements Serializable {
    private String positions;
    private String positionsOffline;
    private String carTotalNo;
    private String leftPositions;
    private String maxPosition;

    public String getPositions() {
        return positions;
    }

    public void setPositions(String positions) {
        this.positions = positions;
    }

    public String getPositionsOffline() {
        return positionsOffline;
    }

    public void setPositionsOffline(String positionsOffline) {
        this.positionsOffline = positionsOffline;
    }

    public String getCarTotalNo() {
        return carTotalNo;
    }

    public void setCarTotalNo(String carTotalNo) {
        this.carTotalNo = carTotalNo;
    }

    public String getLeftPositions() {
        return leftPositions;
    }

    public void setLeftPositions(String leftPositions) {
        this.leftPositions = leftPositions;
    }

    public String getMaxPosition() {
        return maxPosition;
    }

    public void setMaxPosition(String maxPosition) {
        this.maxPosition = maxPosition;
    }
}
