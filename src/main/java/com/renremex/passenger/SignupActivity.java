/*
 * Validates the two boxes locally, then posts a signup request that carries the device token. On
 * success it stores the returned profile through SetUserData and opens the signed-in screen.
 * Hints, button texts and layout direction all come from the stored language JSON, so without
 * labels the hints are empty. A failure message from the server is itself a label key, looked up
 * before it is shown.
 */
package com.renremex.passenger;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.general.files.ExecuteWebServerUrl;
import com.general.files.FontManager;
import com.general.files.GeneralFunctions;
import com.general.files.OpenMainProfile;
import com.general.files.SetUserData;
import com.utils.CommonUtilities;
import com.utils.Utils;
import com.view.MButton;
import com.view.editBox.MaterialEditText;

import java.util.HashMap;

/**
 * Sign-up screen: registers a mobile number and password, then goes on as a sign-in does.
 */
public class SignupActivity extends AppCompatActivity {

    MaterialEditText mobileBox;
    MaterialEditText passwordBox;
    MButton signupBtn;
    GeneralFunctions generalFunc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        generalFunc = new GeneralFunctions(getActContext());

        mobileBox = (MaterialEditText) findViewById(R.id.mobileBox);
        passwordBox = (MaterialEditText) findViewById(R.id.passwordBox);
        signupBtn = (MButton) findViewById(R.id.signupBtn);
        TextView backIcon = (TextView) findViewById(R.id.backIcon);

        mobileBox.setInputType(InputType.TYPE_CLASS_PHONE);
        // A numeric password field: the keyboard offers digits and the text is masked.
        passwordBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mobileBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_MOBILE_NUMBER_HEADER_TXT"));
        passwordBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_PASSWORD_LBL_TXT"));
        signupBtn.setText(generalFunc.retrieveLangLBl("", "LBL_SIGN_UP_TXT"));
        // Yekan is the button text font. FontAwesome on the back icon makes its string render as
        // an icon glyph.
        signupBtn.setTypeface(FontManager.getTypeface(this, FontManager.FONTYEKAN));
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValues();
            }
        });

        backIcon.setTypeface(FontManager.getTypeface(this, FontManager.FONTAWESOME));
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The back glyph changes with the direction so that it matches the layout. In LTR the
        // direction is forced as well, which overrides the system locale.
        if (generalFunc.isRTLmode()) {
            generalFunc.forceRTLIfSupported(this);
            backIcon.setText(R.string.backfa);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            backIcon.setText(R.string.back);
        }
    }

    /**
     * Marks each bad box and shows the first failing rule in one dialog; signs up when none fails.
     */
    public void checkValues() {
        Utils.hideKeyboard(getActContext());
        String required_str = generalFunc.retrieveLangLBl("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        String password = Utils.getText(passwordBox);

        // The rules run in order and the first failing one wins for each box. The mobile number
        // must be non-blank, then exactly 11 characters (e.g. 09123456789). The length counts
        // spaces, since only checkText trims.
        String mobileError = !Utils.checkText(mobileBox) ? required_str
                : Utils.getText(mobileBox).length() != 11 ? generalFunc.retrieveLangLBl("", "LBL_INVALID_PHONE") : null;
        // The password must be non-blank, then contain no space anywhere, then have at least 6
        // characters. With no labels stored, "12345" yields "Password must be 6 or more character
        // long."
        String passwordError = !Utils.checkText(passwordBox) ? required_str
                : password.contains(" ") ? generalFunc.retrieveLangLBl("Password should not contain whitespace.", "LBL_ERROR_NO_SPACE_IN_PASS")
                : password.length() < 6 ? generalFunc.retrieveLangLBl("Password must be", "LBL_ERROR_PASS_LENGTH_PREFIX") + " 6 " + generalFunc.retrieveLangLBl("or more character long.", "LBL_ERROR_PASS_LENGTH_SUFFIX")
                : null;

        // Both boxes are marked before the dialog, so every bad field shows its error. When both
        // fail, the dialog shows only the mobile error.
        if (mobileError != null) {
            Utils.setErrorFields(mobileBox, mobileError);
        }
        if (passwordError != null) {
            Utils.setErrorFields(passwordBox, passwordError);
        }
        if (mobileError != null || passwordError != null) {
            generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), mobileError != null ? mobileError : passwordError);
        } else {
            signUpUser();
        }
    }

    public void signUpUser() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "signup");
        // Box texts are sent as typed, without trimming.
        parameters.put("vPhone", Utils.getText(mobileBox));
        parameters.put("vPassword", Utils.getText(passwordBox));
        parameters.put("vDeviceType", "Android");
        // The current language code comes from the stored labels and is empty when none are
        // stored.
        parameters.put("vCode", generalFunc.retrieveLangLBl("", "vCode"));

        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);
        // A loader covers the screen until the reply arrives. The token lookup runs on the worker
        // thread, under the key vDeviceToken.
        exeWebServer.setLoaderConfig(getActContext(), true, generalFunc);
        exeWebServer.setIsDeviceTokenGenerate(true, "vDeviceToken");
        exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
            @Override
            public void setResponse(String responseString) {
                // null means the server could not be reached or answered with an error status; an
                // empty body is treated the same way.
                if (responseString == null || responseString.equals("")) {
                    generalFunc.showError();
                } else if (GeneralFunctions.checkDataAvail(CommonUtilities.action_str, responseString)) {
                    // SetUserData must run before OpenMainProfile so the next screen finds the
                    // profile and member id already stored.
                    new SetUserData(responseString, generalFunc, getActContext());
                    new OpenMainProfile(getActContext(), generalFunc.getJsonValue(CommonUtilities.message_str, responseString), false, generalFunc).startProcess();
                } else {
                    // The message field is used as a label key with an empty fallback, so an
                    // unknown key shows a dialog with an empty message.
                    generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), generalFunc.retrieveLangLBl("", generalFunc.getJsonValue(CommonUtilities.message_str, responseString)));
                }
            }
        });
        exeWebServer.execute();
    }

    /**
     * Used inside the anonymous listeners, where "this" would mean the listener rather than the
     * activity.
     */
    public Context getActContext() {
        return SignupActivity.this;
    }
}
