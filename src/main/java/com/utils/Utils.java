/*
 * Static helpers for the screens: hiding the keyboard, reading and checking EditText contents,
 * marking errors, and debug logging.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils {

    public static int generateViewId() {
        // Returns an id that does not clash with the ids generated for XML resources.
        return View.generateViewId();
    }

    public static void hideKeyboard(Context context) {
        // Non-activity contexts are ignored. The decor view's token works whichever view holds
        // focus.
        if (context instanceof Activity) {
            View view = ((Activity) context).getWindow().getDecorView();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean checkText(EditText editBox) {
        // Trims before measuring, so "  " counts as empty, while getText still returns the spaces.
        return getText(editBox).trim().length() > 0;
    }

    public static String getText(EditText editBox) {
        return editBox.getText().toString();
    }

    /**
     * Marks the box with the error and returns false, the value the callers keep as their flag.
     */
    public static boolean setErrorFields(EditText editBox, String error) {
        editBox.setError(error);
        return false;
    }

    public static void printLog(String title, String content) {
        Log.d(title, content);
    }
}
