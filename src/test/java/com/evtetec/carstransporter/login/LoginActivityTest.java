/*
 * Robolectric tests for the password login screen. One test logs in through the inherited login()
 * helper and checks the driver and credentials kept afterwards, including their prefill on the
 * next login screen. The other test checks the local field checks in order and then a refusal from
 * the server.
 */
package com.evtetec.carstransporter.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.App;
import com.evtetec.carstransporter.base.MainActivity;
import com.evtetec.carstransporter.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends JobTestBase {

    @Test
    public void passwordLoginOpensHomeAndKeepsTheDriver() throws Exception {
        // login() comes back with the screen reached after a password login, which must be the
        // home screen.
        Activity home = login();

        assertEquals(MainActivity.class, home.getClass());
        assertEquals("d-1001", App.getApp().getAppUser().getDid());
        assertEquals(MOBILE, SharePreferenceUtil.getUserName(home));
        assertEquals(PASSWORD, SharePreferenceUtil.getPassword(home));
        assertEquals("d-1001", SharePreferenceUtil.getDriverId(home));
        assertTrue(SharePreferenceUtil.getIsLogin(home));
        // the next login screen offers what was kept
        Activity again = start(LoginActivity.class, new Intent());
        assertEquals(MOBILE, text(again, R.id.login_mobile));
        assertEquals(PASSWORD, text(again, R.id.login_password));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        final LoginActivity login = start(LoginActivity.class, new Intent());
        // The local checks run in order: empty phone, then empty password, then the number format.
        // The 10-digit "1380013800" is refused as a wrong phone before any request is made.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.empty_phone), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_mobile, MOBILE);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_mobile, "1380013800");
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.wrong_phone), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_mobile, MOBILE);
        type(login, R.id.login_password, "654321");
        login.findViewById(R.id.login_btn).performClick();
        // The wrong password is refused by the server asynchronously, hence the wait.
        waitFor("the server's refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // After the refusal nothing moves on and nothing is kept: no next screen, no app user and
        // no login flag.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(App.getApp().getAppUser());
        assertFalse(SharePreferenceUtil.getIsLogin(login));
    }
}
