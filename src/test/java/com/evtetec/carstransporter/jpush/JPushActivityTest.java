/*
 * Starts the push relay activity with the extras a notification open carries and checks where it
 * leads. A custom message logs the driver out: the relay finishes, login opens with a toast, the
 * login flag and App's user are cleared, and the mobile stays filled in. Otherwise the extras JSON
 * picks the next screen, and every unusable input falls back to GuideActivity.
 */
package com.evtetec.carstransporter.jpush;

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
import com.evtetec.carstransporter.base.GuideActivity;
import com.evtetec.carstransporter.login.LoginActivity;
import com.evtetec.carstransporter.message.MessageActivity;
import com.evtetec.carstransporter.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class JPushActivityTest extends JobTestBase {

    /**
     * Every case carries a message id plus one extra, either the message or the extras JSON.
     */
    private static Intent opened(String name, String value) {
        return new Intent().putExtra(JPushInterface.EXTRA_MSG_ID, "m-1").putExtra(name, value);
    }

    @Test
    public void customMessageLogsTheDriverOut() throws Exception {
        login();
        Activity relay = start(JPushActivity.class, opened(JPushInterface.EXTRA_MESSAGE, "账号在其他设备登录"));
        Activity login = next();

        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(relay.isFinishing());
        assertEquals("您的账号已退出登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(SharePreferenceUtil.getIsLogin(login));
        assertNull(App.getApp().getAppUser());
        // The mobile is kept in the login field so the driver only has to enter the rest again.
        assertEquals(MOBILE, text(login, R.id.login_mobile));
    }

    @Test
    public void extrasOpenTheBillTheMessagesOrTheGuide() throws Exception {
        // Each case pairs an extras string with the class name of the screen it must start. Only
        // target message leads away from the guide; a bill without a bill number, an empty object,
        // text that is not JSON and an empty string all fall back to it.
        String[][] cases = {
                {"{\"target\":\"bill\",\"billNo\":\"B1002001\"}", GuideActivity.class.getName()},
                {"{\"target\":\"message\",\"billNo\":\"\"}", MessageActivity.class.getName()},
                {"{\"target\":\"bill\"}", GuideActivity.class.getName()},
                {"{}", GuideActivity.class.getName()},
                {"not json", GuideActivity.class.getName()},
                {"", GuideActivity.class.getName()}, // neither a message nor extras
        };
        for (String[] c : cases) {
            Activity relay = start(JPushActivity.class, opened(JPushInterface.EXTRA_EXTRA, c[0]));
            waitFor(c[0], relay::isFinishing);
            // The extras string is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], shadowOf(relay).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
