/*
 * Requests a guest login with no user parameters. An empty map is encoded and posted from a new
 * thread, and the JSON reply is read into a GBLoginModel. Unlike the other login requests here,
 * the listener receives a four-argument login call whose last argument is false.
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
 * GameBegin Guest Login request
 *
 */
public class GBHttpGuestRequest {

    /**
     * Takes no parameter map; the body is built from an empty map below.
     */
    public void request(final Context context, final GBSDKListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(new HashMap<String, String>());
                String jsonString = "";
                GBLoginModel model = new GBLoginModel();

                try {
                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_GUEST), urlparam, true, context);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    if (msg != null && msg.length() > 0) {
                        model.message = msg;
                    }

                    if (code != null && code.equalsIgnoreCase("1")) {

                        JSONObject json_data = jsonObject.optJSONObject("data");
                        // The model is tagged "Guest" here, a label no other request in this
                        // package uses.
                        model.setUserModel(json_data, "Guest");

                        model.isSuccess = true;
                    }

                    GBLog.i("jsonString = ", jsonString);

                } catch (Exception e) {
                    e.printStackTrace();
                    model.isSuccess = false;
                }

                if (listener != null) {
                    // The extra false is the only difference from the three-argument login
                    // callback used elsewhere, and it is sent on every path, success or failure.
                    listener.login(model.isSuccess, model.message, model.userModel, false);
                }

            }

        }).start();
    }

}
