/*
 * Runs the password-reset flow for a mobile number. A Verify tap checks that the field is filled
 * and exactly 11 characters long. It then asks the server (isNumberExist) about the number and, on
 * Action "1", passes the number to GeneralFunctions.verifyMobile. When a result with request code
 * 128 and RESULT_OK comes back, GenerateNewPassword is sent for the number, the server's message
 * is shown and SignInActivity is opened. The number is read from the field again at each step
 * rather than saved.
 */
package com.renremex.passenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.general.files.ExecuteWebServerUrl;
import com.general.files.FontManager;
import com.general.files.GeneralFunctions;
import com.general.files.StartActProcess;
import com.utils.Utils;
import com.view.MTextView;
import com.view.editBox.MaterialEditText;

import java.util.HashMap;

public class ForgetPasswordActivity extends AppCompatActivity {



    ImageView backImgView;
    MaterialEditText mobileBox;
    TextView mobileIcon;
    TextView passwordIcon;
    Button forgetButton;

    GeneralFunctions generalFunc;
    /**
     * setLable fills this; it stays empty until onCreate has run setLable.
     */
    String required_str = "";

    MTextView titleTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        generalFunc= new GeneralFunctions(getActContext());
        generalFunc.getHasKey(getActContext());

        titleTxt = (MTextView) findViewById(R.id.titleTxt);


        backImgView = (ImageView) findViewById(R.id.backImgView);

        mobileBox = (MaterialEditText) findViewById(R.id.mobileBox);
        mobileIcon = (TextView) findViewById(R.id.mobile);
        passwordIcon = (TextView) findViewById(R.id.password);
        forgetButton = (Button) findViewById(R.id.forgetButton);

        forgetButton.setTypeface(FontManager.getTypeface(getActContext(), FontManager.FONTYEKAN));
        forgetButton.setOnTouchListener(new onTouch());

        mobileBox.setInputType(InputType.TYPE_CLASS_TEXT);
        mobileIcon.setTypeface(FontManager.getTypeface(getActContext(), FontManager.FONTAWESOME));
        backImgView.setOnClickListener(new setOnClickList());
        mobileBox.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // This later call replaces the TEXT input type set above, which leaves a numeric keypad.
        mobileBox.setInputType(InputType.TYPE_CLASS_NUMBER);

        if(generalFunc.isRTLmode() == true){
            generalFunc.forceRTLIfSupported(this);
        }
        else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        setLable();
    }


    public void checkValue(){
        Utils.hideKeyboard(getActContext());
        boolean noerror = true;
        // Example: an 11-character entry sets noerror to true. A 10-character or empty entry goes
        // to setErrorFields, and noerror takes whatever that call returns.
        if (Utils.checkText(mobileBox) && Utils.getText(mobileBox).length() == 11){
            noerror=true;
        }
        else{
            noerror= Utils.setErrorFields(mobileBox, required_str);
        }

        // The dialog is chosen separately from noerror. An empty field shows the required-field
        // text, and a filled field of any length other than 11 shows LBL_INVALID_PHONE.
        if (Utils.checkText(mobileBox) == false) {
            generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), required_str);
        } else {
            if (Utils.getText(mobileBox).length() != 11) {
                generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), generalFunc.retrieveLangLBl("", "LBL_INVALID_PHONE"));
            }
        }

        // checkUser runs only while noerror holds; after the failing branch above, that depends on
        // the result of setErrorFields.
        if (noerror) {
          checkUser();
       }
    }
    public void checkUser(){
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "isNumberExist");
        parameters.put("Phone", Utils.getText(mobileBox));
        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);
        exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
            @Override
            public void setResponse(String responseString) {
                String action = generalFunc.getJsonValue("Action", responseString);
                // Only Action "1" moves on to verification. Any other value shows the label for
                // the reply's Error key twice, once as a dialog and once as a long toast.
                if(action.equals("1")){
                    notifyVerifyMobile();
                } else {
                    generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("Error", "LBL_ERROR_TXT"), generalFunc.retrieveLangLBl("Error", generalFunc.getJsonValue("Error", responseString) ));
                    Toast.makeText(getActContext(), generalFunc.retrieveLangLBl("Error", generalFunc.getJsonValue("Error", responseString) ), Toast.LENGTH_LONG).show();
                }
            }
        });
        exeWebServer.execute();
    }
    public void notifyVerifyMobile() {
        Bundle bn = new Bundle();
        // Hands the number to verifyMobile under the MOBILE key, with null as the second argument.
        bn.putString("MOBILE",Utils.getText(mobileBox));
        generalFunc.verifyMobile(bn, null);
    }
    public Context getActContext(){
        return ForgetPasswordActivity.this;
    }

    /**
     * Only backImgView is handled; after onBackPressed it falls through to the default break,
     * which does nothing more.
     */
    public class setOnClickList implements View.OnClickListener{
        public void onClick(View view){
            switch (view.getId())
            {
                case R.id.backImgView:
                    onBackPressed();
                default:break;
            }
        }
    }
    public void setLable(){
        titleTxt.setText(generalFunc.retrieveLangLBl("","LBL_VERIFY_TXT"));
        mobileBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_MOBILE_NUMBER_HEADER_TXT"));

        forgetButton.setText(generalFunc.retrieveLangLBl("", "LBL_VERIFY_TXT"));
        required_str = generalFunc.retrieveLangLBl("", "LBL_FEILD_REQUIRD_ERROR_TXT");
    }
    /**
     * Validation fires only on ACTION_UP; other actions return false and are left to the Button.
     */
    public class onTouch implements View.OnTouchListener{
        public boolean onTouch(View view , MotionEvent motionEvent){
            boolean result = true;
            if(motionEvent.getAction() == motionEvent.ACTION_UP){
                checkValue();
            } else {
                result = false;
            }

            return result;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, does nothing.
        if(requestCode == 128 && resultCode == Activity.RESULT_OK){
            updatePassword();
        }
    }

    /**
     * The reply's message is shown and SignInActivity is started whatever the reply contains, with
     * no check of its Action.
     */
    public void updatePassword(){

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "GenerateNewPassword");
        parameters.put("Phone", Utils.getText(mobileBox));
        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);
        exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
            @Override
            public void setResponse(String responseString) {
                generalFunc.showGeneralMessage(generalFunc.retrieveLangLBl("","LBL_MESSAGE_TXT"),generalFunc.getJsonValue("message",responseString));
                new StartActProcess(getActContext()).startAct(SignInActivity.class);
            }
        });
        exeWebServer.execute();

    }


}
