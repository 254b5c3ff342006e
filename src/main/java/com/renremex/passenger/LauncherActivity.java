/*
 * The check reads vCode from the stored label JSON itself. A failed or unparsable fetch therefore
 * leaves it empty, and the next launch fetches again.
 */
package com.renremex.passenger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.general.files.ExecuteWebServerUrl;
import com.general.files.GeneralFunctions;
import com.general.files.StartActProcess;
import com.utils.CommonUtilities;

import java.util.HashMap;

/**
 * The app's start: fetches the Persian labels when no language is stored yet, then opens the
 * start screen.
 */
public class LauncherActivity extends AppCompatActivity {

    GeneralFunctions generalFunc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalFunc = new GeneralFunctions(this);

        if (!generalFunc.retrieveLangLBl("", "vCode").equals("")) {
            openChooseLanguage();
            return;
        }
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "UpdateLanguagewithoutid");
        parameters.put("vCode", "FA");
        // No loader is configured, so the request runs without a dialog and without a
        // GeneralFunctions in the request object.
        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(parameters);
        exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
            @Override
            public void setResponse(String responseString) {
                // Labels are stored only when Action is "1". A null reply or a failure keeps the
                // fallback texts but still moves on.
                if (GeneralFunctions.checkDataAvail(CommonUtilities.action_str, responseString)) {
                    generalFunc.storedata(CommonUtilities.languageLabelsKey, generalFunc.getJsonValue("LanguageLabels", responseString));
                }
                openChooseLanguage();
            }
        });
        exeWebServer.execute();
    }

    void openChooseLanguage() {
        new StartActProcess(this).startAct(ChooseLanguageActivity.class);
        // Finishing here stops back on the next screen from returning to this launcher.
        finish();
    }
}
