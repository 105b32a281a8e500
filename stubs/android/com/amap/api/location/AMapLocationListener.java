/*
 * Stand-in for the location SDK's listener (the SDK can't be had here): a LocationListener that
 * also receives the SDK's AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
