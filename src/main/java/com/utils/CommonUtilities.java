/*
 * Shared constants: the backend address, the field names read from every reply, and the
 * SharedPreferences keys used by GeneralFunctions and its callers.
 */
package com.utils;

public class CommonUtilities {

    // The backend: the stand-in of stubs/backend.js on this machine's loopback (see README.md).
    public static String SERVER_URL = "http://127.0.0.1:8765/webservice";

    /**
     * Replies are JSON objects. An Action of "1" marks success, and message carries the payload or
     * a label key.
     */
    public static final String action_str = "Action";
    public static final String message_str = "message";

    public static final String languageLabelsKey = "LanguageLabel";
    public static final String iMemberId_KEY = "iMemberId";
    public static final String USER_PROFILE_JSON = "User_Profile";

    public static final String driver_message_arrived_intent_action = "com.renremex.passenger.DRIVER_MESSAGE_ARRIVED";
    public static final String driver_message_arrived_intent_key = "driver_message";
}
