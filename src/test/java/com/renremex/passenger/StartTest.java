/*
 * Checks the language choice on the first screen. A fresh start is in Persian, right to left, with
 * the Persian option disabled. Choosing English shows a loader and takes the app out of RTL mode.
 * It then restarts through LauncherActivity into a new English, left-to-right start screen with
 * the options' enabled states swapped.
 */
package com.renremex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String text(ChooseLanguageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void freshStartIsPersianAndChoosingEnglishRestartsInEnglish() throws Exception {
        ChooseLanguageActivity persian = Backend.openStartScreen();
        assertEquals("ورود", text(persian, R.id.tvSignin));
        assertEquals("ثبت نام", text(persian, R.id.tvSignup));
        assertFalse(persian.findViewById(R.id.tvPs).isEnabled());
        assertTrue(persian.findViewById(R.id.tvEn).isEnabled());
        assertEquals(View.LAYOUT_DIRECTION_RTL, persian.getWindow().getDecorView().getLayoutDirection());

        persian.findViewById(R.id.tvEn).performClick();
        // Waits until the loader is visible and generalFunc no longer reports RTL mode, before the
        // restart begins.
        Backend.await(() -> persian.findViewById(R.id.loaderView).getVisibility() == View.VISIBLE
                && !persian.generalFunc.isRTLmode());
        // Advances the main looper clock by two seconds so the delayed restart runs; only then
        // does LauncherActivity start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.awaitStarted(LauncherActivity.class);
        ChooseLanguageActivity english = Backend.awaitStarted(ChooseLanguageActivity.class);

        // Labels and layout direction are read from the new activity, since the Persian one is not
        // updated in place.
        assertEquals("Sign In", text(english, R.id.tvSignin));
        assertEquals("Sign Up", text(english, R.id.tvSignup));
        assertFalse(english.findViewById(R.id.tvEn).isEnabled());
        assertTrue(english.findViewById(R.id.tvPs).isEnabled());
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
    }
}
