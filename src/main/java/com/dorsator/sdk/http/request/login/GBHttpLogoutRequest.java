/*
 * Notifies the server of a logout from a background thread, then reports back on the UI thread.
 * The server's code only decides whether a success line is logged. The listener's logout callback
 * is given true whatever the reply and even after an exception.
 */
package com.dorsator.sdk.http.request.login;

import android.app.Activity;
import android.content.Context;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.log.GBLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * GameBegin Logout Request
 *
 */
public class GBHttpLogoutRequest {

    /**
     * The context must be an Activity, because it is cast to one to reach runOnUiThread; any other
     * Context type throws at that cast.
     */
    public void request(final Context context, final HashMap<String, String> paramMap, final GBSDKListener listener) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(paramMap);
                String jsonString = "";
                try {

                    // Uses the two-argument post, without the flag and context that the login
                    // requests pass.
                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_LOGOUT), urlparam);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = jsonObject.optString("code");

                    if (code != null && code.equalsIgnoreCase("1")) {
                        GBLog.i("GBHttpLogoutRequest", "Logout success");
                    }

                    GBLog.i("jsonString = ", jsonString);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Checked on the UI thread, after the network step has finished or failed.
                        if (listener != null) {
                            listener.logout(true);
                        }

                    }
                });
            }
        }).start();
    }

}
