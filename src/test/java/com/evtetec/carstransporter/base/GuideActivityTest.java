/*
 * Checks that the package's launcher activity is GuideActivity, then starts it with the launcher
 * intent while nobody is logged in and expects it to open the login screen.
 */
package com.evtetec.carstransporter.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GuideActivityTest extends JobTestBase {

    @Test
    public void launcherWithNobodyLoggedInEndsOnLogin() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity that answers a launcher intent for this package is taken as the
        // launcher.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(GuideActivity.class.getName(), launcher);

        start(GuideActivity.class, main);
        assertEquals(LoginActivity.class, next().getClass());
    }
}
