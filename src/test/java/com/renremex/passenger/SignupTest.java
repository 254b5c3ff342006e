/*
 * Signs up through the start screen's sign-up link. A new number with a valid password reaches the
 * favourite places screen with a stored member id. Signing up the same number again is refused
 * with the server's message, and a four-digit number is refused with a dialog and a field error.
 */
package com.renremex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.general.files.GeneralFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    SignupActivity signup;

    @Before
    public void openSignup() throws Exception {
        Backend.touch(Backend.openStartScreen().findViewById(R.id.tvSignup));
        signup = Backend.awaitStarted(SignupActivity.class);
    }

    private void signUp(String number, String password) {
        ((EditText) signup.findViewById(R.id.mobileBox)).setText(number);
        ((EditText) signup.findViewById(R.id.passwordBox)).setText(password);
        signup.findViewById(R.id.signupBtn).performClick();
    }

    @Test
    public void newNumberSignsUpAndTheSameNumberIsThenRefused() throws Exception {
        String number = Backend.newNumber();
        signUp(number, "123456");
        favoritePlacesActivity places = Backend.awaitStarted(favoritePlacesActivity.class);
        assertFalse(new GeneralFunctions(places).getMemberId().isEmpty());

        // The repeat uses the number just registered. Passing the dialog count waits for the
        // refusal shown after this tap.
        signUp(number, "123456");
        assertEquals("این شماره موبایل قبلا ثبت شده است", Backend.awaitDialogMessage(Backend.dialogCount()));
    }

    @Test
    public void numberWithoutElevenDigitsIsRefused() throws Exception {
        signUp("0912", "123456");
        assertEquals("شماره موبایل باید ۱۱ رقم باشد.", Backend.awaitDialogMessage(0));
        assertNotNull(((EditText) signup.findViewById(R.id.mobileBox)).getError());
    }
}
