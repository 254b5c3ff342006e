/*
 * All the work happens in the constructor; the object itself holds nothing.
 */
package com.general.files;

import android.content.Context;

import com.utils.CommonUtilities;

/**
 * Stores the signed-in user of a sign-in reply: its profile and its id.
 */
public class SetUserData {

    public SetUserData(String responseString, GeneralFunctions generalFunc, Context mContext) {
        // The reply's message field holds the profile as a JSON string. A missing field stores an
        // empty profile and an empty member id, which getMemberId then returns.
        String userProfileJson = generalFunc.getJsonValue(CommonUtilities.message_str, responseString);
        generalFunc.storedata(CommonUtilities.USER_PROFILE_JSON, userProfileJson);
        generalFunc.storedata(CommonUtilities.iMemberId_KEY, generalFunc.getJsonValue("iUserId", userProfileJson));
    }
}
