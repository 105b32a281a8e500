/*
 * Robolectric test of the settings screen reached from home, covering feedback and logout.
 * Feedback typed on the suggestion screen is sent, and the backend's stored record is checked
 * field by field. Logging out then opens the login screen and clears the login flag and app user.
 * A later start of GuideActivity must go to login.
 */
package com.evtetec.carstransporter.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.App;
import com.evtetec.carstransporter.base.GuideActivity;
import com.evtetec.carstransporter.login.LoginActivity;
import com.evtetec.carstransporter.util.SharePreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends JobTestBase {

    @Test
    public void feedbackIsSentAndLogOutReturnsToLogin() throws Exception {
        Activity main = login();
        main.findViewById(R.id.setting_menu).performClick();
        Activity settings = next();

        settings.findViewById(R.id.suggestion_layout).performClick();
        Activity feedback = next();
        assertEquals(SuggestionActivity.class, feedback.getClass());
        // The tip counts down from 200, so the 7 characters typed leave 193.
        assertEquals("还可以输入200字", text(feedback, R.id.length_tip));
        type(feedback, R.id.suggestion_desc, "北京卸车点太窄");
        assertEquals("还可以输入193字", text(feedback, R.id.length_tip));
        feedback.findViewById(R.id.send_suggestion).performClick();
        // The feedback screen finishes only once the send succeeds, after which the success toast
        // is shown.
        waitFor("the feedback sent", feedback::isFinishing);
        assertEquals("发送成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonArray stored = server.data().getAsJsonArray("suggestions");
        assertEquals(1, stored.size());
        JsonObject s = stored.get(0).getAsJsonObject();
        // The backend keeps the sender's driver ID as uid and the platform as "android".
        assertEquals("d-1001", s.get("uid").getAsString());
        assertEquals("北京卸车点太窄", s.get("desc").getAsString());
        assertEquals("android", s.get("system").getAsString());

        settings.findViewById(R.id.logout_btn).performClick();
        assertEquals(LoginActivity.class, next().getClass());
        assertTrue(settings.isFinishing());
        assertFalse(SharePreferenceUtil.getIsLogin(settings));
        assertNull(App.getApp().getAppUser());
        // With the login flag cleared, GuideActivity passes the user on to the login screen.
        start(GuideActivity.class, new Intent());
        assertEquals(LoginActivity.class, next().getClass());
    }
}
