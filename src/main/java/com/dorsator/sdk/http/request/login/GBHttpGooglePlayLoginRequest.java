/*
 * Performs a Google Play login against the server without blocking the caller. A new thread posts
 * the encoded parameter map, reads the JSON reply and reports success, message and user model to
 * the listener. Success requires the reply code "1"; the "data" object is then handed to the model
 * with the label "GooglePlay".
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

public class GBHttpGooglePlayLoginRequest {

    public void request(final Context context, final HashMap<String, String> paramMap, final GBSDKListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(paramMap);
                String jsonString = "";
                GBLoginModel model = new GBLoginModel();
                try {
                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_GOOGLE_AUTH), urlparam, true, context);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // optString also turns a numeric code into text, so a reply with code 1 as a
                    // number matches the same way as the string "1".
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    if (msg != null && msg.length() > 0) {
                        model.message = msg;
                    }

                    if (code != null && code.equalsIgnoreCase("1")) {
                        JSONObject json_data = jsonObject.optJSONObject("data");
                        model.setUserModel(json_data, "GooglePlay");
                        model.isSuccess = true;

                    }
                    GBLog.i("jsonString = ", jsonString);

                } catch (Exception e) {
                    e.printStackTrace();
                    model.isSuccess = false;
                }

                // The listener may be null. In that case the request still runs and its result is
                // dropped.
                if (listener != null) {
                    listener.login(model.isSuccess, model.message, model.userModel);
                }

            }

        }).start();
    }

}
