/*
 * Opens the side menu on the home and checks the driver's name, mobile and round avatar. It checks
 * that each menu row starts its screen, then takes a new camera avatar on the profile screen. The
 * menu must redraw the new avatar round, and the driver's photo on the server must point at the
 * uploaded file.
 */
package com.evtetec.carstransporter.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.about.AboutUsActivity;
import com.evtetec.carstransporter.course.CourseListActivity;
import com.evtetec.carstransporter.message.MessageActivity;
import com.evtetec.carstransporter.setting.SettingActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

public class MenuLeftFragmentTest extends JobTestBase {

    @Test
    public void menuShowsTheDriverOpensItsRowsAndFollowsANewAvatar() throws Exception {
        Activity main = login();
        main.findViewById(R.id.menu_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_container).getVisibility());
        assertEquals("张师傅", text(main, R.id.tab_me_username));
        assertEquals(MOBILE, text(main, R.id.tab_me_mobile));
        // the seed avatar is 64x48: drawn round it is a 48x48 square
        waitFor("the round avatar", () -> avatarSize(main) == 48);

        // The rows and screens arrays pair up by index, so a row added to one must be added to the
        // other at the same place.
        int[] rows = {R.id.course_menu, R.id.message_menu, R.id.setting_menu, R.id.left_bottom};
        Class<?>[] screens = {CourseListActivity.class, MessageActivity.class, SettingActivity.class,
                AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // The started intent is read off the home instead of starting the screen, so the menu
            // stays open for the next row.
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // a new avatar taken with the camera on the profile screen
        main.findViewById(R.id.left_menu_me).performClick();
        Activity profile = next();
        profile.findViewById(R.id.user_icon).performClick();
        // Takes a new avatar through the camera on the profile screen; a 30-pixel round avatar is
        // what this picture gives.
        photo(profile, true);

        JsonObject driver = server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
        waitFor("the menu's new round avatar", () -> avatarSize(main) == 30);
        String uploaded = server.data().getAsJsonArray("uploads").get(0).getAsJsonObject().get("path").getAsString();
        // The driver's photo on the server must be the path of the first upload, which ties the
        // new avatar to the uploaded file.
        assertEquals(uploaded, driver.get("photo").getAsString());
        assertEquals("张师傅", text(main, R.id.tab_me_username));
        assertEquals(MOBILE, text(main, R.id.tab_me_mobile));
    }

    /**
     * Returns the drawable's side when it is square, else -1. With no drawable, or a non-square
     * one such as the raw 64x48 seed, the waits keep polling.
     */
    private static int avatarSize(Activity main) {
        ImageView icon = main.findViewById(R.id.tab_me_user_icon);
        if (icon.getDrawable() == null) {
            return -1;
        }
        int w = icon.getDrawable().getIntrinsicWidth();
        return w == icon.getDrawable().getIntrinsicHeight() ? w : -1;
    }
}
