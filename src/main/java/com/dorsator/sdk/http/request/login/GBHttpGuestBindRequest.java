/*
 * Binds the current guest to a GameBegin account. The parameter map is posted on a background
 * thread, and the JSON answer is turned into a GBLoginModel for the listener's login callback. A
 * reply with code "1" marks success and passes "data" to the model under the label "GameBegin";
 * otherwise only the server message, if any, is forwarded.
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

public class GBHttpGuestBindRequest {

    public void request(final Context context, final HashMap<String, String> paramMap, final GBSDKListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(paramMap);
                String jsonString = "";
                GBLoginModel model = new GBLoginModel();
                try {
                    // The trailing true and the context are passed through to
                    // URLConnectionHelper.post, while the logout request uses the shorter
                    // two-argument form.
                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_GUEST_GB_BIND), urlparam, true, context);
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

                    // The raw reply is logged only when parsing got this far; a failed post or
                    // parse skips it.
                    GBLog.i("jsonString = ", jsonString);

                } catch (Exception e) {
                    e.printStackTrace();
                    model.isSuccess = false;
                }

                if (listener != null) {
                    listener.login(model.isSuccess, model.message, model.userModel);
                }

            }

        }).start();
    }

}
