/*
 * Holds three String values, autono, autonoId and status, through plain getters and setters that
 * store each value unchanged, null included. Like the other entity classes it implements
 * Serializable.
 */
package com.evtetec.carstransporter.entity;

import java.io.Serializable;

public class VIN implements Serializable {
    private String autono;
    private String autonoId;
    private String status;

    public String getAutono() {
        return autono;
    }

    public void setAutono(String autono) {
        this.autono = autono;
    }

    public String getAutonoId() {
        return autonoId;
    }

    public void setAutonoId(String autonoId) {
        this.autonoId = autonoId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
