/*
 * Feeds simulated network fixes to the location service and checks what reaches App and the fake
 * server. The helper fix carries the city name and code in the fix's extras and waits until App
 * reports that city. The test sends one fix before login and one after it. It checks that only the
 * second is stored as a position for the driver, and that the home then counts cars for the new
 * city.
 */
package com.evtetec.carstransporter.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppTest extends JobTestBase {

    /** A network fix as the location service gives it; its extras stand for the city look-up. */
    private static void fix(double lat, double lng, String city, String code, long minutes) throws Exception {
        // Each fix carries coordinates, a 30 m accuracy and both clocks, so it has everything a
        // real network fix has.
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(30);
        // Moves both clocks ahead by the given minutes: 20 gives 1,200,000 ms of wall time and
        // 1,200,000,000,000 ns of elapsed realtime, so a later fix is newer on both clocks.
        l.setTime(System.currentTimeMillis() + minutes * 60000);
        l.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() + minutes * 60000) * 1000000);
        Bundle extras = new Bundle();
        extras.putString("city", city);
        extras.putString("citycode", code);
        l.setExtras(extras);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // Simulating a fix is not enough on its own; the test blocks until App's current city
        // matches, so later assertions never see the previous fix.
        waitFor("the fix to reach App", () -> city.equals(App.getApp().getCurrCity()));
    }

    @Test
    public void locationIsKeptAndReportedOnlyWhileLoggedIn() throws Exception {
        // This fix comes before any login, so App still takes its city code, but the server must
        // not store it as a position.
        fix(31.23, 121.47, "上海", "021", 0);
        assertEquals("021", App.getApp().getCityCode());

        final Activity main = login();
        waitFor("the home", () -> text(main, R.id.course_no).length() > 0);
        // The 20-minute offset makes this fix newer than the one sent before login.
        fix(32.06, 118.79, "南京", "025", 20);
        final JsonArray positions = server.data().getAsJsonArray("positions");
        waitFor("the position stored", () -> positions.size() > 0);
        // Exactly one entry proves the pre-login fix added nothing and this fix was stored only
        // once.
        assertEquals(1, positions.size());
        JsonObject p = positions.get(0).getAsJsonObject();
        assertEquals(MOBILE, p.get("mobile").getAsString());
        assertEquals(32.06, p.get("latitude").getAsDouble(), 1e-6);
        assertEquals(118.79, p.get("longitude").getAsDouble(), 1e-6);

        // the home now shows the city and counts what is to pick up there (code 025: 4 cars)
        main.findViewById(R.id.home_refresh_layout).performClick();
        waitFor("the city's counts", () -> "4辆车待提".equals(text(main, R.id.pending_get_num)));
        assertEquals("南京", text(main, R.id.current_city));
    }
}
