/*
 * Binds a Twitter account on the guest bind endpoint from a new thread and reports to the
 * listener's login callback. The JSON reply feeds a per-call GBLoginModel: a non-empty message is
 * copied, and code "1" sets success and passes "data" to the model tagged "Twitter".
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

public class GBHttpTWBindRequest {


    public void request(final Context context, final HashMap<String, String> paramMap, final GBSDKListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(paramMap);
                String jsonString = "";
                GBLoginModel model = new GBLoginModel();
                try {
                    // The debug flag is read from the GameModel singleton when the thread runs,
                    // not when request is called, so a change in between is what gets passed to
                    // URLString.
                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_GUEST_TW_BIND), urlparam, true, context);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    if (msg != null && msg.length() > 0) {
                        model.message = msg;
                    }

                    if (code != null && code.equalsIgnoreCase("1")) {
                        JSONObject json_data = jsonObject.optJSONObject("data");
                        model.setUserModel(json_data, "Twitter");

                        model.isSuccess = true;
                    }

                    GBLog.i("jsonString = ", jsonString);

                } catch (Exception e) {
                    e.printStackTrace();
                    model.isSuccess = false;
                }

                // The listener is optional. Without it the bind still runs on the server, and only
                // the log shows the reply.
                if (listener != null) {
                    listener.login(model.isSuccess, model.message, model.userModel);
                }

            }

        }).start();
    }

}
