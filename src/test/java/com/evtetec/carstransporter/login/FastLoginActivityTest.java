/*
 * Robolectric tests that drive the quick-login screen against the test backend, whose live JSON
 * state is read through server.data() (issued picture codes, SMS codes, drivers). The helpers
 * shownPicCode and smsCode wait until the backend has issued a code and then read it back, so each
 * test can type the real value. The first test goes from the password login screen through mobile,
 * picture code and SMS code to the home screen, then checks the stored driver and device. The
 * second test checks each refusal and then that a picture code the backend no longer knows is
 * cleared and redrawn.
 */
package com.evtetec.carstransporter.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.App;
import com.evtetec.carstransporter.base.MainActivity;
import com.evtetec.carstransporter.util.SharePreferenceUtil;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class FastLoginActivityTest extends JobTestBase {

    /** The picture code the screen shows: the n-th (the last) one the backend has given out. */
    static String shownPicCode(Activity screen, int n) throws Exception {
        final JsonObject codes = server.data().getAsJsonObject("picCodes");
        final ImageView image = (ImageView) screen.findViewById(R.id.check_code);
        waitFor("the picture code", () -> codes.size() == n && image.getDrawable() != null);
        return codes.get(new ArrayList<String>(codes.keySet()).get(n - 1)).getAsString();
    }

    static String smsCode() throws Exception {
        final JsonObject codes = server.data().getAsJsonObject("smsCodes");
        // Codes are keyed by mobile number, so this waits until the backend has taken a send
        // request for MOBILE.
        waitFor("the SMS code", () -> codes.has(MOBILE));
        return codes.get(MOBILE).getAsString();
    }

    @Test
    public void quickLoginWithPictureAndSmsCodeOpensHome() throws Exception {
        Activity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.fast_login_link).performClick();
        final Activity fast = next();
        assertEquals(FastLoginActivity.class, fast.getClass());

        String picCode = shownPicCode(fast, 1);
        type(fast, R.id.number_edit, MOBILE);
        // Typing the mobile starts a backend check, and focus only moves on to the picture code
        // field once that check passes. Until a matching picture code is typed, the send button
        // stays disabled.
        waitFor("checkdriver to move on", () -> fast.findViewById(R.id.check_code_edit).isFocused());
        assertFalse(fast.findViewById(R.id.send_check_code).isEnabled());
        type(fast, R.id.check_code_edit, picCode);
        assertTrue(fast.findViewById(R.id.send_check_code).isEnabled());
        fast.findViewById(R.id.send_check_code).performClick();
        type(fast, R.id.msg_check_code_edit, smsCode());
        // Each poll counts toasts, then clicks login, and counts a click that raised no new toast
        // as accepted. A click the screen refuses before it takes the SMS code shows a toast and
        // is retried.
        waitFor("the screen to take the SMS code", () -> {
            int toasts = ShadowToast.shownToastCount();
            fast.findViewById(R.id.login_btn).performClick();
            return ShadowToast.shownToastCount() == toasts;
        });

        assertEquals(MainActivity.class, next().getClass());
        assertTrue(fast.isFinishing());
        assertEquals("d-1001", App.getApp().getAppUser().getDid());
        assertTrue(SharePreferenceUtil.getIsLogin(fast));
        assertEquals("d-1001", SharePreferenceUtil.getDriverId(fast));
        // Robolectric does not deliver activity results on its own, so the quick-login result is
        // handed to the login screen here, and the login screen must then finish.
        shadowOf(login).receiveResult(fast.getIntent(), shadowOf(fast).getResultCode(), null);
        assertTrue(login.isFinishing());
        // The backend keeps the JPush registration ID of this device as the first driver's device.
        JsonObject driver = server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
        assertEquals(JPushInterface.getRegistrationID(fast), driver.get("device").getAsString());
    }

    @Test
    public void unknownMobileWrongCodesAndStalePictureCodeAreRefused() throws Exception {
        final FastLoginActivity fast = start(FastLoginActivity.class, new Intent());
        String picCode = shownPicCode(fast, 1);
        // A number with no driver behind it is refused by toast, and focus stays on the mobile
        // field.
        type(fast, R.id.number_edit, "13911112222");
        waitFor("checkdriver's refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fast.findViewById(R.id.check_code_edit).isFocused());

        type(fast, R.id.number_edit, MOBILE);
        // Picks whichever of 0000 and 1111 differs from the shown code, so the typed code is
        // always wrong.
        type(fast, R.id.check_code_edit, picCode.equals("0000") ? "1111" : "0000");
        assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(fast.findViewById(R.id.send_check_code).isEnabled());

        type(fast, R.id.check_code_edit, picCode);
        fast.findViewById(R.id.send_check_code).performClick();
        // Appending a digit makes the SMS code a mismatch.
        type(fast, R.id.msg_check_code_edit, smsCode() + "1");
        fast.findViewById(R.id.login_btn).performClick();
        assertEquals(fast.getString(R.string.wrong_msg_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fast).getNextStartedActivity());
        assertNull(App.getApp().getAppUser());

        // a minute later, with a picture code the backend no longer knows: cleared and redrawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 seconds of main-looper time the send button is enabled again.
        assertTrue(fast.findViewById(R.id.send_check_code).isEnabled());
        // Replacing picCodes with an empty object makes the backend forget the shown code. The
        // next send is then refused, the field is cleared and a new code is fetched.
        server.data().add("picCodes", new JsonObject());
        fast.findViewById(R.id.send_check_code).performClick();
        waitFor("a new picture code", () -> server.data().getAsJsonObject("picCodes").size() == 1);
        assertEquals("图片验证码已失效", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(fast, R.id.check_code_edit));
    }
}
