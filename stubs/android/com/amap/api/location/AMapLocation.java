/*
 * Stand-in for the location SDK's AMapLocation (the SDK can't be had here): an Android Location
 * whose city and city code come from the fix's extras "city" and "citycode" (the real SDK looks them
 * up on its servers).
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    private final AMapLocException exception = new AMapLocException(0);
    private String city;
    private String cityCode;

    public AMapLocation(Location location) {
        super(location);
        Bundle extras = location.getExtras();
        if (extras != null) {
            city = extras.getString("city");
            cityCode = extras.getString("citycode");
        }
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
