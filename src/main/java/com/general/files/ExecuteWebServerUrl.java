/*
 * Runs one form-encoded POST to CommonUtilities.SERVER_URL each time execute is called. The caller
 * builds the object with its parameter map and sets the listener, the loader and the device-token
 * key before calling execute. A worker thread adds the token, sends the form and reads the whole
 * body. The result is then passed to a Handler on the main looper, which dismisses the loader
 * before the listener runs.
 */
package com.general.files;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.utils.CommonUtilities;
import com.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts its parameters form-encoded to the backend off the main thread, then hands the reply's
 * body, or null when the server can't be reached, to the listener on the main thread.
 */
public class ExecuteWebServerUrl {

    /**
     * Called once per execute, on the main thread. responseString is null when post failed;
     * otherwise it is the full body, which may be empty.
     */
    public interface SetDataResponse {
        void setResponse(String responseString);
    }

    HashMap<String, String> parameters;
    SetDataResponse setDataRes;
    Context mContext;
    /**
     * Read once at the start of execute. When it is true, setLoaderConfig must also have supplied
     * a Context that can show a dialog and a GeneralFunctions for the label.
     */
    boolean isLoaderShown = false;
    GeneralFunctions generalFunc;
    /**
     * When set, the token is written into parameters under deviceTokenKey on the worker thread,
     * replacing any value the caller put there.
     */
    boolean isDeviceTokenGenerate = false;
    String deviceTokenKey;

    public ExecuteWebServerUrl(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setDataResponseListener(SetDataResponse setDataRes) {
        this.setDataRes = setDataRes;
    }

    public void setLoaderConfig(Context mContext, boolean isLoaderShown, GeneralFunctions generalFunc) {
        this.mContext = mContext;
        this.isLoaderShown = isLoaderShown;
        this.generalFunc = generalFunc;
    }

    public void setIsDeviceTokenGenerate(boolean isDeviceTokenGenerate, String deviceTokenKey) {
        this.isDeviceTokenGenerate = isDeviceTokenGenerate;
        this.deviceTokenKey = deviceTokenKey;
    }

    public void execute() {
        // The dialog is created on the calling thread, so execute is meant to be called from the
        // main thread when the loader is on. With no labels stored, its text is "Loading".
        final ProgressDialog loader = isLoaderShown ? ProgressDialog.show(mContext, "", generalFunc.retrieveLangLBl("Loading", "LBL_LOADING_TXT")) : null;
        // Replies are posted to the main looper whatever thread called execute, so listeners may
        // touch views.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isDeviceTokenGenerate) {
                    // A token that cannot be had is sent as an empty value rather than left out.
                    parameters.put(deviceTokenKey, getDeviceToken());
                }
                final String responseString = post();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loader is dismissed before the listener runs, so a dialog the
                        // listener shows is not covered by it.
                        if (loader != null) {
                            loader.dismiss();
                        }
                        if (setDataRes != null) {
                            setDataRes.setResponse(responseString);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The FCM token, or "" where none can be had (no Firebase project is set up here).
     */
    static String getDeviceToken() {
        // Any exception from the Firebase call, and a null token, become the empty string, so null
        // is never put into parameters.
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            return token == null ? "" : token;
        } catch (Exception e) {
            return "";
        }
    }

    String post() {
        try {
            // Builds key=value pairs joined by '&', with each side UTF-8 percent-encoded and a
            // null value sent as empty. Example: {type: signup, vPhone: 0912} gives
            // type=signup&vPhone=0912, in HashMap order.
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            // Timeouts are in milliseconds: 10 s to connect and 20 s for each read. setDoOutput
            // makes the request a POST.
            HttpURLConnection connection = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws on an HTTP error status, so a 4xx or 5xx reply ends in the
            // catch and yields null, the same as no network.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return reply.toString("UTF-8");
        } catch (Exception e) {
            // Every failure, from encoding to reading, is logged and reported to the listener as
            // null.
            Utils.printLog("ExecuteWebServerUrl", e.toString());
            return null;
        }
    }
}
