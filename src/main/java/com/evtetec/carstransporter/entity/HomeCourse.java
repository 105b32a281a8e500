/*
 * Combines every field Course has (vehicle number, cities, scheduled and real times, positions,
 * status, tno) with ccount, dcount, their real counterparts, carTotalNo, leftPositions and carId.
 * All eighteen fields are Strings, stored and returned unchanged by plain getters and setters.
 * HomeCourse does not extend Course, so when one is built from the other the shared values must be
 * copied field by field. Counts and capacity values arrive as text and must be parsed before
 * arithmetic.
 */
package com.evtetec.carstransporter.entity;

import java.io.Serializable;

/**
 * ClassName: HomeCourse
 * <p/>
 * Description: 首页运点
 */
public class HomeCourse implements Serializable {
    private String ccount;
    private String dcount;
    /**
     * realCcount and realDcount are kept apart from ccount and dcount, and nothing here derives
     * one pair from the other or checks that they agree.
     */
    private String realCcount;
    private String realDcount;
    private String carNo;
    private String startCity;
    private String desCity;
    private String positions;
    private String positionsOffline;
    /**
     * carTotalNo and leftPositions are stored as given, and leftPositions is not computed from
     * carTotalNo or positions here, so keeping the two consistent is up to the caller.
     */
    private String carTotalNo;
    private String startTime;
    private String desTime;
    private String realStartTime;
    private String realDesTime;
    private String status;
    private String tno;
    private String leftPositions;
    /**
     * carId sits alongside carNo, and no link between the two values is enforced.
     */
    private String carId;

    public String getCcount() {
        return ccount;
    }

    public void setCcount(String ccount) {
        this.ccount = ccount;
    }

    public String getDcount() {
        return dcount;
    }

    public void setDcount(String dcount) {
        this.dcount = dcount;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getDesCity() {
        return desCity;
    }

    public void setDesCity(String desCity) {
        this.desCity = desCity;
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

    public String getCarTotalNo() {
        return carTotalNo;
    }

    public void setCarTotalNo(String carTotalNo) {
        this.carTotalNo = carTotalNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getDesTime() {
        return desTime;
    }

    public void setDesTime(String desTime) {
        this.desTime = desTime;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTno() {
        return tno;
    }

    public void setTno(String tno) {
        this.tno = tno;
    }

    public String getLeftPositions() {
        return leftPositions;
    }

    public void setLeftPositions(String leftPositions) {
        this.leftPositions = leftPositions;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getRealCcount() {
        return realCcount;
    }

    public void setRealCcount(String realCcount) {
        this.realCcount = realCcount;
    }

    public String getRealDcount() {
        return realDcount;
    }

    public void setRealDcount(String realDcount) {
        this.realDcount = realDcount;
    }
}
