/*
 * Robolectric tests for the two-step password reset, run against the test backend. stepOne fills
 * in the mobile and the shown picture code and moves on, and stepTwo fills in the SMS code and the
 * password twice and reports any toast. Together they exercise success and each refusal. The
 * success test hands the reset result back to the login screen and logs in with the new password
 * there. The refusal test also goes back from step 2 to step 1; that round needs the second
 * picture code.
 */
package com.evtetec.carstransporter.login;

import static com.evtetec.carstransporter.login.FastLoginActivityTest.shownPicCode;
import static com.evtetec.carstransporter.login.FastLoginActivityTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evtetec.carstransporter.JobTestBase;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.base.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordActivityTest extends JobTestBase {

    /**
     * This is the first driver's password as the backend holds it, used to check whether a reset
     * reached the server.
     */
    private static String driverPassword() {
        return server.data().getAsJsonArray("drivers").get(0).getAsJsonObject().get("password").getAsString();
    }

    /** Step 1: mobile and the shown picture code, then "next" once it is enabled. */
    private static void stepOne(final Activity forget, int codes) throws Exception {
        // codes is the number of picture codes issued so far. After a back press from step 2 the
        // screen fetches another code, so that round passes 2.
        String picCode = shownPicCode(forget, codes);
        type(forget, R.id.number_edit, MOBILE);
        type(forget, R.id.check_code_edit, picCode);
        assertTrue(forget.findViewById(R.id.next_btn).isEnabled());
        forget.findViewById(R.id.next_btn).performClick();
        // input_password exists only in the step 2 layout, so findViewById returns null until step
        // 2 is shown.
        waitFor("step 2", () -> forget.findViewById(R.id.input_password) != null);
    }

    /** Step 2: the SMS code and the new password twice; returns the toast it gives, if any. */
    private static String stepTwo(Activity forget, String sms, String password, String again) {
        type(forget, R.id.msg_check_code_edit, sms);
        type(forget, R.id.input_password, password);
        type(forget, R.id.input_password_again, again);
        // Comparing the toast count, rather than the text, tells "no toast" apart from an older
        // toast with the same text. A null return means the click was not refused.
        int toasts = ShadowToast.shownToastCount();
        forget.findViewById(R.id.login_btn).performClick();
        return ShadowToast.shownToastCount() == toasts ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newPasswordSetFromLoginScreenLogsIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.forget_password_link).performClick();
        final Activity forget = next();
        assertEquals(ForgetPasswordActivity.class, forget.getClass());
        stepOne(forget, 1);
        forget.findViewById(R.id.send_check_code).performClick();
        final String sms = smsCode();
        // Retried until a click raises no toast, since the screen may refuse the SMS code until it
        // has taken it.
        waitFor("the screen to take the SMS code", () -> stepTwo(forget, sms, "newpass88", "newpass88") == null);
        waitFor("the result", forget::isFinishing);
        assertEquals("newpass88", driverPassword());

        // The result intent carries the mobile back, and the login screen fills it into its mobile
        // field.
        shadowOf(login).receiveResult(forget.getIntent(), shadowOf(forget).getResultCode(),
                shadowOf(forget).getResultIntent());
        assertEquals(MOBILE, text(login, R.id.login_mobile));
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // The old PASSWORD must now be refused by the server.
        waitFor("the old password refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.login_password, "newpass88");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class, next().getClass());
    }

    @Test
    public void wrongCodesAndPasswordRulesRefusedAndBackReturnsToStepOne() throws Exception {
        final ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, new Intent());
        String picCode = shownPicCode(forget, 1);
        // A wrong picture code is refused by toast and keeps next disabled, and the same screen
        // then passes step 1 normally.
        type(forget, R.id.check_code_edit, picCode.equals("0000") ? "1111" : "0000");
        assertEquals(forget.getString(R.string.tip_wrong_code), ShadowToast.getTextOfLatestToast());
        assertFalse(forget.findViewById(R.id.next_btn).isEnabled());
        stepOne(forget, 1);
        // no SMS code asked for: an empty code field is no match
        assertEquals(forget.getString(R.string.wrong_msg_code), stepTwo(forget, "", "1234567", "1234567"));

        // Back on step 2 returns to step 1 instead of closing the screen.
        forget.onBackPressed();
        waitFor("step 1", () -> forget.findViewById(R.id.input_password) == null);
        assertFalse(forget.isFinishing());
        stepOne(forget, 2);

        forget.findViewById(R.id.send_check_code).performClick();
        final String sms = smsCode();
        // Polls until the refusal is something other than a wrong SMS code. With the 5-character
        // password "12345", that refusal must be the length error.
        waitFor("the screen to take the SMS code",
                () -> !forget.getString(R.string.wrong_msg_code).equals(stepTwo(forget, sms, "12345", "12345")));
        assertEquals(forget.getString(R.string.password_length_error), ShadowToast.getTextOfLatestToast());
        // Each rule is checked with everything else valid: a wrong SMS code, passwords that
        // differ, and an empty second password.
        assertEquals(forget.getString(R.string.wrong_msg_code), stepTwo(forget, sms + "1", "123456", "123456"));
        assertEquals(forget.getString(R.string.password_not_same), stepTwo(forget, sms, "1234567", "1234568"));
        assertEquals(forget.getString(R.string.password_unchecked), stepTwo(forget, sms, "1234567", ""));
        String long26 = "abcdefghijklmnopqrstuvwxyz";
        // The password field holds at most 25 characters, so 26 letters are cut to a through y.
        type(forget, R.id.input_password, long26);
        assertEquals(long26.substring(0, 25), text(forget, R.id.input_password));
        // None of the refused attempts changed the backend's password, and the screen is still
        // open.
        assertEquals(PASSWORD, driverPassword());
        assertFalse(forget.isFinishing());
    }
}
