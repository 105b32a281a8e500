/*
 * Holds one transport run as plain text: a vehicle number, start and destination cities, scheduled
 * and real start and arrival times, two position strings, a status and tno. Every field is a
 * String with a matching getter and setter. No value is validated or converted, so callers do all
 * parsing, formatting and null handling. Because it is Serializable, an instance can go through
 * Java serialization, for example as a Serializable Intent extra.
 */
package com.evtetec.carstransporter.entity;

import java.io.Serializable;

/**
 * ClassName: Course
 * <p/>
 * Description: 路程
 */
public class Course implements Serializable {
    /**
     * Java serialization derives a default version id from the class structure, so adding,
     * removing or renaming a field makes copies serialized earlier unreadable.
     */
    private String carNo;
    private String desCity;
    /**
     * desTime and startTime are separate from realDesTime and realStartTime, so setting one pair
     * never changes the other.
     */
    private String desTime;
    /**
     * positions and positionsOffline are independent strings, and nothing here keeps them in step.
     */
    private String positions;
    private String positionsOffline;
    private String realDesTime;
    private String realStartTime;
    private String startCity;
    private String startTime;
    private String status;
    private String tno;

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getDesCity() {
        return desCity;
    }

    public void setDesCity(String desCity) {
        this.desCity = desCity;
    }

    public String getDesTime() {
        return desTime;
    }

    public void setDesTime(String desTime) {
        this.desTime = desTime;
    }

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

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(String realStartTime) {
        this.realStartTime = realStartTime;
    }

    public String getRealDesTime() {
        return realDesTime;
    }

    public void setRealDesTime(String realDesTime) {
        this.realDesTime = realDesTime;
    }

    public String getTno() {
        return tno;
    }

    public void setTno(String tno) {
        this.tno = tno;
    }
}
