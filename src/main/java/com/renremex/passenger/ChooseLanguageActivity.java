/*
 * Shows the start screen where a passenger picks sign in, sign up or a display language (EN or
 * FA). onCreate binds the views and fills the button labels from the stored language labels. It
 * then greys out and disables whichever language button matches the stored vCode. A language tap
 * asks the server for that language's labels, saves them under languageLabelsKey, and restarts the
 * app two seconds later. Sign in and sign up taps show the loader and dim the button before
 * starting the next screen. onResume undoes both when the user comes back.
 */
package com.renremex.passenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.general.files.ExecuteWebServerUrl;
import com.general.files.FontManager;
import com.general.files.GeneralFunctions;
import com.general.files.StartActProcess;
import com.utils.CommonUtilities;

import java.util.HashMap;

public class ChooseLanguageActivity extends AppCompatActivity{

    Button tvSignin;
    Button tvSignup;

    RelativeLayout laySignin;
    RelativeLayout laySignup;
    /**
     * Overlay shown while a sign in, sign up or language change is pending; onResume hides it
     * again.
     */
    RelativeLayout loaderView;

    public GeneralFunctions generalFunc;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        TextView tvhum = (TextView) findViewById(R.id.tvHu);
        TextView tvlang =(TextView) findViewById(R.id.tvlang);
        TextView tvPs =(TextView) findViewById(R.id.tvPs);
        TextView tvEn = (TextView) findViewById(R.id.tvEn);

        tvhum.setTypeface(FontManager.getTypeface(getApplicationContext(), FontManager.FONTAWESOME));
        tvlang.setTypeface(FontManager.getTypeface(getApplication(), FontManager.FONTAWESOME));
        tvPs.setTypeface(FontManager.getTypeface(getApplication(), FontManager.FONTYEKAN));

        tvSignin = (Button) findViewById(R.id.tvSignin);
        tvSignup = (Button) findViewById(R.id.tvSignup);

        laySignin = (RelativeLayout) findViewById(R.id.laySignin);
        laySignup = (RelativeLayout) findViewById(R.id.laySignup);

        loaderView = (RelativeLayout) findViewById(R.id.loaderView);

        tvSignin.setFocusable(true);
        generalFunc= new GeneralFunctions(getActContext());
        generalFunc.getHasKey(getActContext());
        // Labels come from the label set GeneralFunctions has stored, so they follow whichever
        // language was last saved.
        String signIN = generalFunc.retrieveLangLBl("", "LBL_SIGN_IN_TXT");
        String signUp = generalFunc.retrieveLangLBl("", "LBL_SIGN_UP_TXT");
        tvSignin.setText(signIN);
        tvSignup.setText(signUp);

        tvSignin.setOnTouchListener(new clickOnSignin());
        tvSignup.setOnTouchListener(new clickOnSignup());

        tvSignin.setTypeface(FontManager.getTypeface(this, FontManager.FONTYEKAN));
        tvSignup.setTypeface(FontManager.getTypeface(this, FontManager.FONTYEKAN));

        tvEn.setOnClickListener(new clickOnEn());
        tvPs.setOnClickListener(new clickOnFa());

        tvEn.setTypeface(FontManager.getTypeface(this, FontManager.FONTYEKAN));
        tvPs.setTypeface(FontManager.getTypeface(this, FontManager.FONTYEKAN));

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActContext());
        // The stored label JSON also carries vCode; any value other than EN makes Persian the
        // active language below.
        String languageLabels_str = mPrefs.getString(CommonUtilities.languageLabelsKey, "");
        // Example: with vCode EN, the EN button is dimmed and disabled and FA stays white and
        // tappable, so only the other language can be chosen; any other code reverses this.
        if(generalFunc.getJsonValue("vCode", languageLabels_str).equals("EN")){
            tvEn.setTextColor(Color.argb(200, 220, 220, 220));
            tvPs.setTextColor(Color.WHITE);
            tvEn.setEnabled(false);
        } else {
            tvPs.setTextColor(Color.argb(200, 220, 220, 220));
            tvEn.setTextColor(Color.WHITE);
            tvPs.setEnabled(false);
        }

        // Layout direction follows the RTL flag from GeneralFunctions; the else branch sets LTR
        // explicitly on the window's decor view.
        if(generalFunc.isRTLmode() == true){
            generalFunc.forceRTLIfSupported(this);
        }
        else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    public Context getActContext(){
        return ChooseLanguageActivity.this;
    }

    public void showLoader(){
        loaderView.setVisibility(View.VISIBLE);
    }
    public void closeLoader(){
        loaderView.setVisibility(View.GONE);
    }

    /**
     * Acts only on ACTION_UP and returns false for every other action, so the Button's own touch
     * handling still sees the press. The loader and dimmed colour stay until onResume resets them.
     */
    public class clickOnSignup implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean result = true;
            if(motionEvent.getAction() == motionEvent.ACTION_UP) {
                showLoader();
                tvSignup.setTextColor(Color.argb(200, 210, 210, 210));
                new StartActProcess(getActContext()).startAct(SignupActivity.class);
            } else {
                result = false;
            }
            return result;
        }
    }
    /**
     * Same flow as clickOnSignup, but it opens SignInActivity.
     */
    public class clickOnSignin implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean result = true;
            if (motionEvent.getAction() == motionEvent.ACTION_UP) {
                showLoader();
                tvSignin.setTextColor(Color.argb(200, 210, 210, 210));
                new StartActProcess(getActContext()).startAct(SignInActivity.class);
            } else {
                result = false;
            }
            return result;
        }
    }

     /**
      * Requests the EN label set from the server with no user id. Labels are saved only when
      * checkDataAvail accepts the reply, but the app restarts after 2000 ms either way. A failed
      * request therefore leaves the previously stored labels in place. The loader is not hidden
      * here, so it stays up until the restart.
      */
     public class clickOnEn implements View.OnClickListener {
         public void onClick(View v){
             showLoader();
             HashMap<String, String> parameters = new HashMap<String, String>();
             parameters.put("type", "UpdateLanguagewithoutid");
             parameters.put("vCode", "EN");
             ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);
             exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
                 @Override
                 public void setResponse(String responseString) {
                     if(GeneralFunctions.checkDataAvail(CommonUtilities.action_str, responseString) == true) {
                         generalFunc.storedata(CommonUtilities.languageLabelsKey, generalFunc.getJsonValue("LanguageLabels", responseString));
                     }
                     android.os.Handler mHandler = new android.os.Handler();
                     Runnable mRunnable = new Runnable() {
                         @Override
                         public void run() {
                              generalFunc.restartApp();
                         }
                     };
                     mHandler.postDelayed(mRunnable, 2000);
                 }
             });
             exeWebServer.execute();

         }
     }
    /**
     * Identical to clickOnEn except that it requests vCode FA.
     */
    public class clickOnFa implements View.OnClickListener {
        public void onClick(View v){
            showLoader();
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("type", "UpdateLanguagewithoutid");
            parameters.put("vCode", "FA");
            ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);
            exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
                @Override
                public void setResponse(String responseString) {
                    if (GeneralFunctions.checkDataAvail(CommonUtilities.action_str, responseString) == true) {
                        generalFunc.storedata(CommonUtilities.languageLabelsKey, generalFunc.getJsonValue("LanguageLabels", responseString));
                    }
                    android.os.Handler mHandler = new android.os.Handler();
                    Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            generalFunc.restartApp();
                        }
                    };
                    mHandler.postDelayed(mRunnable, 2000);
                }
            });
            exeWebServer.execute();
        }
    }
    /**
     * Runs on first start and on every return from SignInActivity or SignupActivity. It hides the
     * loader and restores the black text that the touch handlers dimmed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        closeLoader();
        // The slide animation applies to the transition back into this screen.
        overridePendingTransition(R.anim.slide_up_anim, R.anim.slide_out_down_anim);
        tvSignin.setTextColor(Color.BLACK);
        tvSignup.setTextColor(Color.BLACK);
    }
}
