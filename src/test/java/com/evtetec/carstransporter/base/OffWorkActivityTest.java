/*
 * Covers the off-work screen, which the home opens for a resting driver. The test taps off work on
 * the home and expects the driver's condition to become rest on the server and in App. It checks
 * the driver and count texts and the round avatar, and that back press and the back arrow do not
 * close the screen. Going back to work sets the condition to work and finishes the screen. A
 * second test starts with a resting driver and expects login to land on off work directly.
 */
package com.evtetec.carstransporter.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.google.gson.JsonObject;

import org.junit.Test;

public class OffWorkActivityTest extends JobTestBase {

    /**
     * The first seed driver is the logged-in one, and its condition is what the off-work screen
     * changes.
     */
    private static JsonObject driver() {
        return server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    @Test
    public void offWorkThenBackToWork() throws Exception {
        final Activity main = login();
        waitFor("the home", () -> text(main, R.id.course_no).length() > 0);
        main.findViewById(R.id.home_off_work_layout).performClick();
        final Activity off = next();
        assertEquals(OffWorkActivity.class, off.getClass());
        // The condition must change on the server and in App's user, so both are polled together.
        waitFor("the driver resting", () -> "rest".equals(driver().get("condition").getAsString())
                && "rest".equals(App.getApp().getAppUser().getCondition()));
        assertEquals("张师傅", text(off, R.id.user_name));
        assertEquals(MOBILE, text(off, R.id.user_phone));
        // 17 cars to pick up and 0 to deliver, matching the counts the home shows for run YC1002.
        assertEquals("17", text(off, R.id.get_car_count));
        assertEquals("0", text(off, R.id.handle_car_count));
        // the seed avatar is 64x48: drawn round it is a 48x48 square
        waitFor("the round avatar", () -> {
            Drawable d = ((ImageView) off.findViewById(R.id.user_icon)).getDrawable();
            return d != null && d.getIntrinsicWidth() == 48 && d.getIntrinsicHeight() == 48;
        });

        off.onBackPressed();
        off.findViewById(R.id.common_back_img).performClick();
        // Neither back press nor the back arrow may leave this screen; only go_work does.
        assertFalse(off.isFinishing());

        off.findViewById(R.id.go_work).performClick();
        // Going back to work finishes the off-work screen, and by then both copies of the
        // condition read work.
        waitFor("back to the home", off::isFinishing);
        assertEquals("work", driver().get("condition").getAsString());
        assertEquals("work", App.getApp().getAppUser().getCondition());
    }

    @Test
    public void homeOfARestingDriverOpensOffWork() throws Exception {
        // Set before login so the first home load already sees a resting driver and opens off
        // work.
        driver().addProperty("condition", "rest");
        login();
        Activity off = next();
        assertEquals(OffWorkActivity.class, off.getClass());
        assertEquals("17", text(off, R.id.get_car_count));
        assertTrue(text(off, R.id.user_name).length() > 0);
    }
}
