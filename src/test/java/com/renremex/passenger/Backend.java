/*
 * Lets Robolectric tests drive the app against the real local backend script. start makes sure the
 * script is listening. The open and await helpers step the main looper so that replies posted by
 * ExecuteWebServerUrl run, and lastSms reads sent codes back from the script's log.
 */
package com.renremex.passenger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.utils.CommonUtilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: starts the backend stand-in (node stubs/backend.js, as the README does) once for
 * the whole run, its output in target/backend-stand-in.log, and steps the app's main looper.
 */
final class Backend {

    static final File LOG = new File("target/backend-stand-in.log");

    static void start() throws Exception {
        // A backend that is already listening, from an earlier test in this JVM or from elsewhere,
        // is reused rather than started twice.
        if (answers()) {
            return;
        }
        // Output is appended, so the log keeps the lines of every run; lastSms relies on taking
        // the last match.
        final Process node = new ProcessBuilder("node", "stubs/backend.js")
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(LOG))
                .start();
        // The shutdown hook kills the node process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(node::destroy));
        // Polls up to 100 times at 50 ms intervals, about 5 s, before failing.
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(50);
        }
        assertTrue("backend stand-in did not start", answers());
    }

    private static boolean answers() {
        // A TCP connect is the readiness test; any failure, refused or otherwise, counts as not
        // listening.
        try (Socket socket = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A request of the app's kind, sent straight to the stand-in: its reply. */
    static String post(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
        // setDoOutput turns the request into a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body a single token; an empty body makes next
            // throw.
            return reply.useDelimiter("\\A").next();
        }
    }

    /** A mobile number no user has yet. */
    static String newNumber() {
        // "09" plus nine zero-padded digits gives 11 characters, the length SignupActivity
        // accepts. For example, 42 gives 09000000042.
        return String.format("09%09d", new Random().nextInt(1000000000));
    }

    /** The app from its launcher: the start screen it opens. */
    static ChooseLanguageActivity openStartScreen() throws Exception {
        start();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return awaitStarted(ChooseLanguageActivity.class);
    }

    /** The last text the stand-in "texted" to the number. */
    static String lastSms(String number) throws Exception {
        String text = null;
        // Scans the whole log and keeps the last match, so the newest code for a number wins.
        // Returns null when none was sent.
        Matcher m = Pattern.compile("SMS to " + number + ": (\\S+)").matcher(
                new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8));
        while (m.find()) {
            text = m.group(1);
        }
        return text;
    }

    /** Runs the main looper until the condition holds (replies come from a background thread). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling the main looper and then sleeping 20 ms, about 10 s plus run
        // time. Idling runs the callbacks the worker thread posted.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The activity that was started next, built and set up from its intent. */
    static <T extends Activity> T awaitStarted(Class<T> cls) throws Exception {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent. getNextStartedActivity
        // removes the intent from the queue, so each started activity is seen only once.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertTrue(next[0].toString(), next[0].getComponent().getClassName().equals(cls.getName()));
        // Built from the captured intent so its extras reach onCreate; setup drives the activity
        // to the resumed state.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** The message of the newest dialog, once one shows. */
    static String awaitDialogMessage(int dialogsBefore) throws Exception {
        // Counts only dialogs newer than dialogsBefore, and skips the request loader, which is a
        // ProgressDialog.
        await(() -> ShadowDialog.getShownDialogs().size() > dialogsBefore && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    static int dialogCount() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** A tap, for the views that listen for ACTION_UP. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events carry the same time at position (1, 1). The down comes before the up so that
        // views tracking the gesture accept it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
