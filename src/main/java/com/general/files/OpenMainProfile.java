package com.general.files;

import android.content.Context;
import android.content.Intent;

import com.renremex.passenger.favoritePlacesActivity;
import com.utils.CommonUtilities;

/**
 * Opens the signed-in screen as a new task, so that the sign-in screens leave the back stack.
 */
public class OpenMainProfile {

    Context mContext;
    String userProfileJson;

    public OpenMainProfile(Context mContext, String userProfileJson, boolean isCloseOnStart, GeneralFunctions generalFunc) {
        this.mContext = mContext;
        this.userProfileJson = userProfileJson;
    }

    public void startProcess() {
        Intent intent = new Intent(mContext, favoritePlacesActivity.class);
        intent.putExtra(CommonUtilities.USER_PROFILE_JSON, userProfileJson);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }
}
