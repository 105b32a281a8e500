/*
 * Logs in, opens the about screen from the menu's bottom row, and checks its title, app name and
 * version texts. It then checks that tapping the back arrow finishes that screen.
 */
package com.evtetec.carstransporter.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;

import org.junit.Test;

public class AboutUsActivityTest extends JobTestBase {

    @Test
    public void aboutShowsTheAppsNameAndVersion() throws Exception {
        Activity main = login();
        main.findViewById(R.id.left_bottom).performClick();
        Activity about = next();
        assertEquals("关于我们", text(about, R.id.title_text));
        assertEquals("板车通", text(about, R.id.about_app_name));
        assertEquals("版本 1.0", text(about, R.id.about_version));
        about.findViewById(R.id.common_back_img).performClick();
        assertTrue(about.isFinishing());
    }
}
