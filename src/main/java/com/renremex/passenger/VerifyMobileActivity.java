/*
 * The request is sent from onCreate. The reply's message field is kept as the expected code, and
 * checkCode compares the typed text against it on the device. The caller supplies the number in
 * the MOBILE extra, for example through GeneralFunctions.verifyMobile, and reads only the result
 * code.
 */
package com.renremex.passenger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;

import com.general.files.ExecuteWebServerUrl;
import com.general.files.GeneralFunctions;
import com.utils.CommonUtilities;
import com.utils.Utils;
import com.view.MButton;
import com.view.editBox.MaterialEditText;

import java.util.HashMap;

/**
 * Mobile verification: the backend texts a code to the number in "MOBILE"; the typed code must
 * match it. A match returns RESULT_OK; back leaves RESULT_CANCELED.
 */
public class VerifyMobileActivity extends AppCompatActivity {

    MaterialEditText codeBox;
    GeneralFunctions generalFunc;
    /**
     * Null until a successful reply arrives. While it is null, every typed code is rejected as
     * invalid, since equals(null) is false.
     */
    String verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        generalFunc = new GeneralFunctions(this);

        codeBox = (MaterialEditText) findViewById(R.id.codeBox);
        codeBox.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_VERIFICATION_CODE_TXT"));
        MButton verifyBtn = (MButton) findViewById(R.id.verifyBtn);
        verifyBtn.setText(generalFunc.retrieveLangLBl("", "LBL_VERIFY_TXT"));
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
        if (generalFunc.isRTLmode()) {
            generalFunc.forceRTLIfSupported(this);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // Runs on every creation of this screen, so each creation requests a new text and replaces
        // the expected code when its reply arrives.
        sendVerificationSMS();
    }

    public void sendVerificationSMS() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "sendVerificationSMS");
        // A missing MOBILE extra puts a null value, which ExecuteWebServerUrl sends as an empty
        // one.
        parameters.put("MobileNo", getIntent().getStringExtra("MOBILE"));
        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);
        exeWebServer.setLoaderConfig(this, true, generalFunc);
        exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
            @Override
            public void setResponse(String responseString) {
                // A null reply, or any Action other than "1", leaves verificationCode unchanged
                // and shows the generic error.
                if (GeneralFunctions.checkDataAvail(CommonUtilities.action_str, responseString)) {
                    verificationCode = generalFunc.getJsonValue(CommonUtilities.message_str, responseString);
                } else {
                    generalFunc.showError();
                }
            }
        });
        exeWebServer.execute();
    }

    public void checkCode() {
        Utils.hideKeyboard(this);
        String error = !Utils.checkText(codeBox) ? generalFunc.retrieveLangLBl("", "LBL_FEILD_REQUIRD_ERROR_TXT")
                : !Utils.getText(codeBox).equals(verificationCode) ? generalFunc.retrieveLangLBl("", "LBL_VERIFICATION_CODE_INVALID") : null;
        if (error != null) {
            Utils.setErrorFields(codeBox, error);
            generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), error);
        } else {
            // No data intent is set, so the caller learns only that verification succeeded.
            setResult(RESULT_OK);
            finish();
        }
    }
}
