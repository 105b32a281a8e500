/*
 * Stand-in for the location SDK's LocationManagerProxy (the SDK can't be had here), built on
 * Android's own LocationManager: "lbs" requests go to the network provider (and to GPS too when
 * enabled), and each fix reaches the listener as an AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationManagerProxy {
    private final LocationManager locationManager;
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        locationManager.requestLocationUpdates(name, minTime, minDistance, relay, Looper.getMainLooper());
        if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(name)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, relay,
                    Looper.getMainLooper());
        }
    }
}
