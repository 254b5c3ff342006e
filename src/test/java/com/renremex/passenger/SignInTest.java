/*
 * Tests the sign-in screen reached from the start screen's sign-in link, with fine location
 * granted and a fixed last known GPS position. Each test signs up its number with password 123456
 * directly on the Backend, then fills the screen's boxes and taps its button. Success shows as the
 * favourite places screen starting with a stored member id; failures show as dialog messages.
 */
package com.renremex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.general.files.GeneralFunctions;
import com.utils.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    String number = Backend.newNumber();
    SignInActivity signIn;

    @Before
    public void openSignIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granting fine location and setting a GPS fix at 35.7, 51.4 lets the sign-in flow read a
        // position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7);
        here.setLongitude(51.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Backend.touch(Backend.openStartScreen().findViewById(R.id.tvSignin));
        signIn = Backend.awaitStarted(SignInActivity.class);
        // The account is created on the Backend directly, so only the sign-in screen's own
        // behaviour is tested.
        Backend.post("type=signup&vPhone=" + number + "&vPassword=123456");
    }

    private void signIn(String password) {
        ((EditText) signIn.findViewById(R.id.emailBox)).setText(number);
        ((EditText) signIn.findViewById(R.id.passwordBox)).setText(password);
        signIn.btn_type2.performClick();
    }

    @Test
    public void knownUserReachesFavouritePlaces() throws Exception {
        signIn("123456");
        favoritePlacesActivity places = Backend.awaitStarted(favoritePlacesActivity.class);
        assertFalse(new GeneralFunctions(places).getMemberId().isEmpty());
    }

    @Test
    public void signInWithNoLocationKnown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clears the fix and opens a fresh sign-in screen, checking that sign-in still completes
        // when no position is known.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Backend.touch(Backend.openStartScreen().findViewById(R.id.tvSignin));
        signIn = Backend.awaitStarted(SignInActivity.class);
        signIn("123456");
        Backend.awaitStarted(favoritePlacesActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersLabel() throws Exception {
        signIn("654321");
        // Passing the current dialog count waits for the first dialog shown after the tap.
        assertEquals("شماره موبایل یا رمز عبور اشتباه است", Backend.awaitDialogMessage(Backend.dialogCount()));
    }

    @Test
    public void shortPasswordIsRefusedWithoutRequest() throws Exception {
        // Five characters is one short of the six required. No ProgressDialog ever shown means no
        // request was started.
        signIn("12345");
        assertEquals("رمز عبور باید 6 کاراکتر یا بیشتر باشد.", Backend.awaitDialogMessage(0));
        assertNotNull(((EditText) signIn.findViewById(R.id.passwordBox)).getError());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void noAnswerShowsTheGeneralError() throws Exception {
        String server = CommonUtilities.SERVER_URL;
        // Port 1 on localhost cannot be reached. The URL is restored in finally so later tests
        // reach the Backend even if the assertion fails.
        CommonUtilities.SERVER_URL = "http://127.0.0.1:1/";
        try {
            signIn("123456");
            assertEquals("ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Backend.awaitDialogMessage(0));
        } finally {
            CommonUtilities.SERVER_URL = server;
        }
    }

    @Test
    public void backIconGoesBack() {
        signIn.findViewById(R.id.backIcon).performClick();
        assertTrue(signIn.isFinishing());
    }
}
