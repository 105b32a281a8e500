/*
 * Tests the change-password screen. A change made from the profile is stored by the backend, and
 * the next login with the new password reaches the main screen. The screen refuses an empty
 * password, a length outside 6 to 25 and mismatched entries, and the backend rejects a wrong old
 * password. A driver with no password gets no old-password field and may set a 25-character one.
 */
package com.evtetec.carstransporter.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.App;
import com.evtetec.carstransporter.base.MainActivity;
import com.evtetec.carstransporter.entity.AppUser;
import com.evtetec.carstransporter.login.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModifyPasswordActivityTest extends JobTestBase {

    /**
     * The first driver in the backend's live state, which these tests take to be the logged-in
     * one.
     */
    private static JsonObject driver() {
        return server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    /**
     * Types the old password, the new one and its repeat, then submits; the outcome shows later as
     * a toast or as the screen finishing.
     */
    private static void submit(Activity screen, String old, String password, String again) {
        type(screen, R.id.old_password, old);
        type(screen, R.id.new_password, password);
        type(screen, R.id.confirm_password, again);
        screen.findViewById(R.id.modify_password).performClick();
    }

    @Test
    public void newPasswordIsSetAndTheNextLoginTakesIt() throws Exception {
        Activity main = login();
        main.findViewById(R.id.left_menu_me).performClick();
        Activity profile = next();
        profile.findViewById(R.id.modify_password_layout).performClick();
        Activity screen = next();
        submit(screen, PASSWORD, "654321", "654321");
        // The screen finishes only after the backend accepts the change, so this wait also covers
        // the request.
        waitFor("the password changed", screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", driver().get("password").getAsString());

        Activity login = start(LoginActivity.class, new Intent());
        type(login, R.id.login_mobile, MOBILE);
        type(login, R.id.login_password, "654321");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class, next().getClass());
    }

    @Test
    public void passwordRules() throws Exception {
        login();
        Activity screen = start(ModifyPasswordActivity.class, new Intent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.old_password).getVisibility());
        // Each row holds a new password, its repeat and the expected toast. The toast is read
        // right after submitting, with no wait, so these refusals come from the screen itself. For
        // example, 5 and 26 characters both fail, while 25 passes below.
        String[][] refused = {
                {"", "", "请输入密码"},
                {"12345", "12345", "密码长度应为6到25个字符"},
                {"12345678901234567890123456", "12345678901234567890123456", "密码长度应为6到25个字符"},
                {"1234567", "7654321", "两次输入的密码不一致"}};
        for (String[] r : refused) {
            submit(screen, PASSWORD, r[0], r[1]);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // a wrong old password: the server refuses it
        submit(screen, "000000", "1234567", "1234567");
        // Only this case needs a wait, as the refusal comes from the backend comparing the old
        // password with the stored one.
        waitFor("the server's answer", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(PASSWORD, driver().get("password").getAsString());

        // a driver without a password is not asked for an old one; 25 characters are allowed
        App.getApp().setAppUser(new Gson().fromJson("{did:'d-1001',mobile:'" + MOBILE + "',password:''}", AppUser.class));
        screen = start(ModifyPasswordActivity.class, new Intent());
        assertEquals(View.GONE, screen.findViewById(R.id.old_password).getVisibility());
        // The backend checks the old password only when an oldPassword parameter is present, so
        // this change succeeds without one. 25 characters is the longest length accepted.
        submit(screen, "", "1234567890123456789012345", "1234567890123456789012345");
        waitFor("the password changed", screen::isFinishing);
        assertEquals("1234567890123456789012345", driver().get("password").getAsString());
    }
}
