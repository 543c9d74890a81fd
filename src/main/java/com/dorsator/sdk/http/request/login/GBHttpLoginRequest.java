/*
 * Signs in with a GameBegin account. The parameter map is posted from a new thread to the login
 * endpoint, and the JSON reply is read into a GBLoginModel. Its message is kept when present, and
 * a code of "1" marks success and loads "data" under the label "GameBegin". The listener's login
 * callback then receives the outcome.
 */
package com.dorsator.sdk.http.request.login;

import android.content.Context;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GBLoginModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.log.GBLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * GameBegin Login Request
 *
 */
public class GBHttpLoginRequest {

    /**
     * The caller's thread only starts the worker; the post, the parse and the callback all run on
     * that worker.
     */
    public void request(final Context context, final HashMap<String, String> paramMap, final GBSDKListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(paramMap);
                String jsonString = "";
                GBLoginModel model = new GBLoginModel();

                try {

                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_LOGIN), urlparam, true, context);

                    JSONObject jsonObject = new JSONObject(jsonString);

                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    if (msg != null && msg.length() > 0) {
                        model.message = msg;
                    }

                    if (code != null && code.equalsIgnoreCase("1")) {

                        JSONObject json_data = jsonObject.optJSONObject("data");
                        model.setUserModel(json_data, "GameBegin");

                        model.isSuccess = true;
                    }

                    GBLog.i("jsonString = ", jsonString);


                } catch (Exception e) {
                    e.printStackTrace();
                    // Any thrown exception, whether from the network, the JSON or the model,
                    // reports failure. The stack trace goes to standard error rather than through
                    // GBLog.
                    model.isSuccess = false;
                }

                if (listener != null) {
                    listener.login(model.isSuccess, model.message, model.userModel);
                }

            }

        }).start();
    }

}
