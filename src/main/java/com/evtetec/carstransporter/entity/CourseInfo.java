/*
 * Carries three text values, carCount, number and orderCount, through plain getters and setters.
 * The counts are strings, so a caller must parse them before doing any arithmetic.
 */
package com.evtetec.carstransporter.entity;

import java.io.Serializable;

public class CourseInfo implements Serializable {
    private String carCount;
    private String number;
    private String orderCount;

    public String getCarCount() {
        return carCount;
    }

    public void setCarCount(String carCount) {
        this.carCount = carCount;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
