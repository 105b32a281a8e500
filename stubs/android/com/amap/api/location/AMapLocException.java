/*
 * Stand-in for the location SDK's error holder (the SDK can't be had here); 0 means no error.
 */
package com.amap.api.location;

public class AMapLocException {
    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
