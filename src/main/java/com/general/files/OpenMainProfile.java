/*
 * Starts favoritePlacesActivity as the signed-in screen. startProcess works from any Context
 * because NEW_TASK is set.
 */
package com.general.files;

import android.content.Context;
import android.content.Intent;

import com.renremex.passenger.favoritePlacesActivity;

/**
 * Opens the signed-in screen as a new task, so that the sign-in screens leave the back stack.
 */
public class OpenMainProfile {

    Context mContext;

    public OpenMainProfile(Context mContext, String userProfileJson, boolean isCloseOnStart, GeneralFunctions generalFunc) {
        this.mContext = mContext;
    }

    public void startProcess() {
        Intent intent = new Intent(mContext, favoritePlacesActivity.class);
        // CLEAR_TASK finishes every activity in the task, the caller included, so callers need not
        // finish themselves.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }
}
