/*
 * Exercises password recovery, reached from the start screen through the sign-in screen's
 * forgotten-password link, against the Backend test server. For a known number, the recovery
 * screen starts a verification screen for a result. The test runs that screen with the code the
 * Backend texted, then returns its result so a new password is sent. The new password is checked
 * by signing in with it and with the old one. Unknown and malformed numbers stop at a dialog.
 */
package com.renremex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own unused number.
     */
    String number = Backend.newNumber();
    ForgetPasswordActivity forget;

    @Before
    public void openFromSignIn() throws Exception {
        Backend.touch(Backend.openStartScreen().findViewById(R.id.tvSignin));
        Backend.awaitStarted(SignInActivity.class).forgetPassTxt.performClick();
        forget = Backend.awaitStarted(ForgetPasswordActivity.class);
    }

    private void ask(String mobile) {
        forget.mobileBox.setText(mobile);
        Backend.touch(forget.forgetButton);
    }

    @Test
    public void knownNumberIsVerifiedAndGetsATextedPassword() throws Exception {
        Backend.post("type=signup&vPhone=" + number + "&vPassword=123456");
        ask(number);
        // The array lets the lambda keep the intent it took; polling continues until the start
        // with request code 128 turns up.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // the verification screen, started for request code 128 (earlier starts are passed over)
        Backend.await(() -> (started[0] = shadowOf(forget).getNextStartedActivityForResult()) != null
                && started[0].requestCode == 128);
        VerifyMobileActivity verify = Robolectric.buildActivity(VerifyMobileActivity.class, started[0].intent).setup().get();
        Backend.await(() -> verify.verificationCode != null);

        // The dialog count taken before a step is passed to awaitDialogMessage so it waits for the
        // dialog shown after that step, not an earlier one.
        int dialogs = Backend.dialogCount();
        // Prefixing x keeps the real code but makes it wrong, so the screen must show an error and
        // stay open.
        verify.codeBox.setText("x" + Backend.lastSms(number));
        verify.findViewById(R.id.verifyBtn).performClick();
        assertEquals("کد تایید اشتباه است", Backend.awaitDialogMessage(dialogs));
        assertFalse(verify.isFinishing());
        verify.codeBox.setText(Backend.lastSms(number));
        verify.findViewById(R.id.verifyBtn).performClick();
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        dialogs = Backend.dialogCount();
        // Returns RESULT_OK with no data, as the verification screen did, which lets the recovery
        // screen request the new password.
        shadowOf(forget).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        assertEquals("Your new password has been sent to you by SMS.", Backend.awaitDialogMessage(dialogs));
        Backend.awaitStarted(SignInActivity.class);
        // The latest SMS is now the new password rather than the code. Action 1 means sign-in
        // succeeded and 0 means it was refused.
        String newPassword = Backend.lastSms(number);
        assertTrue(Backend.post("type=signIn&vEmail=" + number + "&vPassword=" + newPassword).contains("\"Action\":\"1\""));
        assertTrue(Backend.post("type=signIn&vEmail=" + number + "&vPassword=123456").contains("\"Action\":\"0\""));
    }

    @Test
    public void unknownNumberShowsTheServersError() throws Exception {
        ask(number);
        assertEquals("کاربری با این شماره موبایل نیست", Backend.awaitDialogMessage(0));
        // The same server message is also shown as a toast.
        assertEquals("کاربری با این شماره موبایل نیست", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numberWithoutElevenDigitsIsRefused() throws Exception {
        ask("0912");
        // 0912 has four digits, so the number is refused with a dialog and an error on the field.
        assertEquals("شماره موبایل باید ۱۱ رقم باشد.", Backend.awaitDialogMessage(0));
        assertTrue(forget.mobileBox.getError() != null);
    }
}
