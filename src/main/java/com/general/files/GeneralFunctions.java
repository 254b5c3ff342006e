/*
 * Shared helpers bound to one Context. They read and write the app's default SharedPreferences,
 * look up UI labels in the language JSON stored there, and show dialogs or start screens on that
 * Context. Labels come from one JSON string saved under languageLabelsKey, which retrieveLangLBl
 * parses again on every call through getJsonValue. isRTLmode derives the layout direction from the
 * vCode entry of the same JSON. The dialog and activity helpers need mContext to be an Activity.
 */
package com.general.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;

import com.renremex.passenger.LauncherActivity;
import com.renremex.passenger.VerifyMobileActivity;
import com.utils.CommonUtilities;
import com.utils.Utils;

import org.json.JSONObject;

import java.security.MessageDigest;

public class GeneralFunctions {

    Context mContext;

    public GeneralFunctions(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Logs the hash of each key the app is signed with.
     */
    public void getHasKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1. Each digest is logged as Base64 without line breaks, one
                // line per signature.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Utils.printLog("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            Utils.printLog("KeyHash", e.toString());
        }
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void storedata(String key, String data) {
        // commit writes synchronously on the calling thread, and its result is ignored.
        getPrefs().edit().putString(key, data).commit();
    }

    /**
     * The label of the stored language, or orig when the label is not there.
     */
    public String retrieveLangLBl(String orig, String label) {
        // With no labels stored, retrieveLangLBl("OK", "LBL_BTN_OK_TXT") returns "OK". A label
        // stored as an empty string also falls back to orig.
        String value = getJsonValue(label, getPrefs().getString(CommonUtilities.languageLabelsKey, ""));
        return value.equals("") ? orig : value;
    }

    /**
     * The key's value in the JSON object, or "" for a missing key or an empty or bad string.
     */
    public static String getJsonValue(String key, String json) {
        try {
            // opt returns null for a missing key and JSONObject.NULL for an explicit null, and
            // both map to "". Other values go through toString, so {"Action":1} and {"Action":"1"}
            // both give "1".
            Object value = new JSONObject(json).opt(key);
            return value == null || value == JSONObject.NULL ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean checkDataAvail(String key, String json) {
        // The success test for replies: true only when the value reads exactly "1". A missing key,
        // an unparsable reply or "0" all give false.
        return getJsonValue(key, json).equals("1");
    }

    public boolean isRTLmode() {
        // Right-to-left for every language code except "EN", including when no labels or no vCode
        // are stored.
        return !retrieveLangLBl("", "vCode").equals("EN");
    }

    public void forceRTLIfSupported(Activity activity) {
        // Sets RTL on the decor view unconditionally; callers use isRTLmode to decide whether to
        // call it.
        activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public void restartApp() {
        Intent intent = new Intent(mContext, LauncherActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task, so the launcher starts afresh and
        // runs its language check again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    public String getMemberId() {
        return getPrefs().getString(CommonUtilities.iMemberId_KEY, "");
    }

    public void showGeneralMessage(String title, String message) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(retrieveLangLBl("OK", "LBL_BTN_OK_TXT"), null)
                .show();
    }

    public void showError() {
        showGeneralMessage(retrieveLangLBl("Error", "LBL_ERROR_TXT"), retrieveLangLBl("Please try again.", "LBL_TRY_AGAIN_TXT"));
    }

    /**
     * Opens the verification screen for request code 128; the caller, when given, starts it
     * instead of this object's activity.
     */
    public void verifyMobile(Bundle bn, Activity caller) {
        // When caller is null, mContext must be an Activity or the cast fails.
        Activity activity = caller != null ? caller : (Activity) mContext;
        Intent intent = new Intent(activity, VerifyMobileActivity.class);
        intent.putExtras(bn);
        activity.startActivityForResult(intent, 128);
    }
}
