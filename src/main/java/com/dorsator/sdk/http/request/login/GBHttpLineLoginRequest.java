/*
 * Logs in with a Line account. The given parameters are posted to the Line auth endpoint on a new
 * thread, and the JSON reply becomes a GBLoginModel passed to the listener's login callback. The
 * same "Line" label as the bind request is used when filling the user model.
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

public class GBHttpLineLoginRequest {

    public void request(final Context context, final HashMap<String, String> paramMap, final GBSDKListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(paramMap);
                String jsonString = "";
                GBLoginModel model = new GBLoginModel();
                try {
                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_LINE_AUTH), urlparam, true, context);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    if (msg != null && msg.length() > 0) {
                        model.message = msg;
                    }

                    // Example: a reply {"code":"1","message":"ok"} sets success with message "ok",
                    // and {"code":"0","message":"bad"} sends "bad" without success. A reply that
                    // is not JSON ends in the catch with isSuccess false.
                    if (code != null && code.equalsIgnoreCase("1")) {

                        JSONObject json_data = jsonObject.optJSONObject("data");
                        model.setUserModel(json_data, "Line");

                        model.isSuccess = true;
                    }

                    // Logged after the result is decided, so the raw reply shows for both success
                    // and server-side failure.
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
