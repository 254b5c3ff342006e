/*
 * Runs the passenger sign-in screen. It takes a username typed on a phone keypad and a numeric
 * masked password, then checks them on the device. If they pass, it posts a "signIn" request with
 * the device type, a language code and, when one is known, the last location. On a successful
 * response it stores the returned user data and opens the main profile; otherwise it shows the
 * server's message. onCreate must create generalFunc and bind the views before setLabels runs,
 * because setLabels fills the error strings that checkValues later shows.
 */
package com.renremex.passenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.general.files.ExecuteWebServerUrl;
import com.general.files.FontManager;
import com.general.files.GeneralFunctions;
import com.general.files.GetLocationUpdates;
import com.general.files.OpenMainProfile;
import com.general.files.SetUserData;
import com.general.files.StartActProcess;
import com.utils.CommonUtilities;
import com.utils.Utils;
import com.view.MButton;
import com.view.MTextView;
import com.view.MaterialRippleLayout;
import com.view.editBox.MaterialEditText;

import java.util.HashMap;

/**
 * Implements both location callback interfaces so the GetLocationUpdates instance can push the
 * last known position and later updates into the fields below.
 */
public class SignInActivity extends AppCompatActivity implements GetLocationUpdates.LastLocationListner, GetLocationUpdates.LocationUpdates {

    MaterialEditText emailBox;
    MaterialEditText passwordBox;
    MButton btn_type2;
    /**
     * Holds the runtime id given to the sign-in button; setOnClickList matches clicks against this
     * value rather than a layout id.
     */
    int submitBtnId;

    ChooseLanguageActivity appLoginAct;
    GeneralFunctions generalFunc;
    MTextView forgetPassTxt;
    /**
     * Stays empty until setLabels runs; checkValues uses it for both inline field errors and the
     * error dialog.
     */
    String required_str = "";
    String error_email_str = "";
    private GetLocationUpdates getLastLocation;
    /**
     * Filled by handleLastLocationListnerCallback, and replaced in signInUser whenever
     * getLastLocation.getLocation() returns a non-null value.
     */
    private Location mLastLocation;
    /**
     * Receives each position passed to onLocationUpdate.
     */
    private Location driverLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        getLastLocation = new GetLocationUpdates(this, 2);
        // Registering the listener lets handleLastLocationListnerCallback fill mLastLocation
        // before the user signs in.
        getLastLocation.setLastLocationListener(SignInActivity.this);


        this.generalFunc = new GeneralFunctions(getActContext());
        this.generalFunc.getHasKey(getActContext());
        emailBox = (MaterialEditText) findViewById(R.id.emailBox);
        passwordBox = (MaterialEditText) findViewById(R.id.passwordBox);
        // The layout id belongs to the ripple wrapper, so the clickable button is taken from its
        // child view.
        btn_type2 = (MButton) ((MaterialRippleLayout) findViewById(R.id.btn_type2)).getChildView();
        forgetPassTxt = (MTextView) findViewById(R.id.forgetPassTxt);

        // The password keyboard shows digits only and masks the input; the username box below uses
        // the phone keypad.
        this.passwordBox.setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        this.emailBox.setInputType(InputType.TYPE_CLASS_PHONE);

        this.emailBox.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        this.passwordBox.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The button's id is replaced at runtime, so any lookup by its original layout id no
        // longer matches this view.
        submitBtnId = Utils.generateViewId();

        btn_type2.setId(submitBtnId);

        btn_type2.setTypeface(FontManager.getTypeface(this, FontManager.FONTYEKAN));
        btn_type2.setOnClickListener(new setOnClickList());
        btn_type2.setShadowLayer(1, 1, 1, Color.TRANSPARENT);

        // The button and the forgot-password text share one listener class, which tells them apart
        // by view id.
        forgetPassTxt.setOnClickListener(new setOnClickList());

        TextView tvSignInUser = (TextView) findViewById(R.id.username);
        TextView tvSignInPass = (TextView) findViewById(R.id.password);
        TextView tvSignInIconBig = (TextView) findViewById(R.id.iconBig);

        tvSignInUser.setTypeface(FontManager.getTypeface(getActContext(), FontManager.FONTAWESOME));
        tvSignInPass.setTypeface(FontManager.getTypeface(getActContext(), FontManager.FONTAWESOME));
        tvSignInIconBig.setTypeface(FontManager.getTypeface(getActContext(), FontManager.FONTAWESOME));

        TextView backIcon = (TextView) findViewById(R.id.backIcon);
        backIcon.setTypeface(FontManager.getTypeface(getActContext(), FontManager.FONTAWESOME));
        backIcon.setOnClickListener(new touchBack());

        setLabels();
        // RTL mode picks a different back-arrow glyph string; otherwise the window direction is
        // forced to left-to-right.
        if (generalFunc.isRTLmode() == true) {
            generalFunc.forceRTLIfSupported(this);
            backIcon.setText(R.string.backfa);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            backIcon.setText(R.string.back);
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        driverLocation=location;
    }

    @Override
    public void handleLastLocationListnerCallback(Location mLastLocation) {
        this.mLastLocation = mLastLocation;
    }

    @Override
    public void handleLastLocationListnerNOVALUECallback(int REQ_CODE) {
    }

    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the slide animation replaces the default
        // transition each time.
        this.overridePendingTransition(R.anim.slide_up_anim, R.anim.slide_out_down_anim);
    }

    public void setLabels() {

        emailBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_USER_NAME_HINT_TXT"));
        passwordBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_PASSWORD_LBL_TXT"));
        forgetPassTxt.setText(generalFunc.retrieveLangLBl("", "LBL_FORGET_PASS_TXT"));
        btn_type2.setText(generalFunc.retrieveLangLBl("", "LBL_SIGN_IN_TXT"));
        required_str = generalFunc.retrieveLangLBl("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        error_email_str = generalFunc.retrieveLangLBl("", "LBL_FEILD_EMAIL_ERROR_TXT");


    }

    /**
     * Marks each bad field inline, shows one dialog for the first failing rule, and calls
     * signInUser only when all three flags stay true. For example, a password of "12 34" sets
     * NonWhiteSpace from setErrorFields, and "12345" sets ifLengthAcceptable the same way, since 5
     * is less than 6.
     */
    public void checkValues() {
        Utils.hideKeyboard(getActContext());

        String noWhiteSpace = generalFunc.retrieveLangLBl("Password should not contain whitespace.", "LBL_ERROR_NO_SPACE_IN_PASS");
        // The "6" in this message must match the two length checks against 6 below, or the message
        // and the rule will disagree.
        String pass_length = generalFunc.retrieveLangLBl("Password must be", "LBL_ERROR_PASS_LENGTH_PREFIX") + " 6 " + generalFunc.retrieveLangLBl("or more character long.", "LBL_ERROR_PASS_LENGTH_SUFFIX");

        boolean eMail = true;
        boolean NonWhiteSpace = true;
        boolean ifLengthAcceptable = true;

        if (Utils.checkText(emailBox)) {
            eMail = true;
        } else {
            eMail = Utils.setErrorFields(emailBox, required_str);
        }

        if (Utils.checkText(passwordBox)) {
            if (Utils.getText(passwordBox).contains(" ")) {
                NonWhiteSpace = Utils.setErrorFields(passwordBox, noWhiteSpace);
            } else if (Utils.getText(passwordBox).length() >= 6) {
                ifLengthAcceptable = true;
            } else {
                ifLengthAcceptable = Utils.setErrorFields(passwordBox, pass_length);
            }
        } else {
            // An empty password sets all three flags, eMail included, from one setErrorFields
            // call, so the gate at the end of this method reads only that result.
            ifLengthAcceptable = NonWhiteSpace = eMail = Utils.setErrorFields(passwordBox, required_str);
        }


        // This chain checks the field text again rather than the flags, and tests email first, so
        // only the first failing rule is shown.
        if (eMail == false) {
            generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), required_str);
        } else if (Utils.checkText(passwordBox) == false) {
            generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), required_str);
        } else if (Utils.getText(passwordBox).contains(" ")) {
            generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), noWhiteSpace);
        } else if (Utils.getText(passwordBox).length() < 6) {
            generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), pass_length);
        }


        if (eMail && NonWhiteSpace && ifLengthAcceptable) {
            signInUser();
        }
    }

    public Context getContext() {
        return this;
    }

    /**
     * Sends the sign-in request and handles its response asynchronously through the listener set
     * below.
     */
    public void signInUser() {
        // Prefers a location read at submit time over the one stored by the callback; if both are
        // null, lat and long are left out of the request.
        if (getLastLocation.getLocation() != null) {
            mLastLocation = getLastLocation.getLocation();
        }


        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "signIn");
        parameters.put("vEmail", Utils.getText(emailBox));
        parameters.put("vPassword", Utils.getText(passwordBox));
        parameters.put("vDeviceType", "Android");

        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(getActContext());
        // The language code comes from the label JSON stored in the default preferences; when that
        // key is absent, getJsonValue is given an empty string.
        String languageLabels_str = mPrefs.getString(CommonUtilities.languageLabelsKey, "");

        parameters.put("vCode", generalFunc.getJsonValue("vCode", languageLabels_str));
        if (mLastLocation != null) {
            parameters.put("lat", String.valueOf(mLastLocation.getLatitude()));
            parameters.put("long", String.valueOf(mLastLocation.getLongitude()));
        }

        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);
        exeWebServer.setLoaderConfig(getActContext(), true, generalFunc);
        exeWebServer.setIsDeviceTokenGenerate(true, "vDeviceToken");

        exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
            @Override
            public void setResponse(String responseString) {
                Utils.printLog("Response", "::" + responseString);

                // A null or empty response means the request itself failed and gets the generic
                // error; any other response is judged by its action field.
                if (responseString != null && !responseString.equals("")) {

                    boolean isDataAvail = GeneralFunctions.checkDataAvail(CommonUtilities.action_str, responseString);

                    if (isDataAvail == true) {
                        // User data is saved before OpenMainProfile runs, and the response's
                        // message value is passed on to it.
                        new SetUserData(responseString, generalFunc, getActContext());

                        new OpenMainProfile(
                                getActContext(),
                                generalFunc.getJsonValue(CommonUtilities.message_str, responseString),
                                false,
                                generalFunc).startProcess();


                    } else {
                        // On failure, the server's message value is used as a label key, so the
                        // dialog shows the translated label for that key.
                        generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), generalFunc.retrieveLangLBl("", generalFunc.getJsonValue(CommonUtilities.message_str, responseString)));

                    }

                } else {

                    generalFunc.showError();

                }
            }
        });
        exeWebServer.execute();


    }

    /**
     * Routes clicks by view id: the submit id runs validation, and the forgot-password text opens
     * ForgetPasswordActivity.
     */
    public class setOnClickList implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            int i = view.getId();
            if (i == submitBtnId) {
                checkValues();
            } else if (i == forgetPassTxt.getId()) {
                (new StartActProcess(getActContext())).startAct(ForgetPasswordActivity.class);
            }


        }
    }

    public class touchBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Calls the inherited back behaviour directly through the outer class's super
            // reference.
            SignInActivity.super.onBackPressed();
        }
    }

    /**
     * Returns the same activity instance as getContext; the code above uses this method wherever
     * it needs a Context.
     */
    public Context getActContext() {
        return SignInActivity.this;
    }
}
