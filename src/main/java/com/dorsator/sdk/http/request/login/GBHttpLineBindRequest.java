/*
 * Binds a Line account on the server's guest bind endpoint from a worker thread and reports the
 * result to the listener. The JSON reply drives a local GBLoginModel: its message is copied when
 * non-empty, and only code "1" sets success and loads "data" with the label "Line".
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

public class GBHttpLineBindRequest {

    public void request(final Context context, final HashMap<String, String> paramMap, final GBSDKListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(paramMap);
                String jsonString = "";
                // Created before the try so that both the catch block and the callback below can
                // reach it, whichever step fails.
                GBLoginModel model = new GBLoginModel();
                try {
                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_GUEST_LINE_BIND), urlparam, true, context);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    if (msg != null && msg.length() > 0) {
                        model.message = msg;
                    }

                    if (code != null && code.equalsIgnoreCase("1")) {

                        JSONObject json_data = jsonObject.optJSONObject("data");
                        model.setUserModel(json_data, "Line");

                        model.isSuccess = true;
                    }

                    GBLog.i("jsonString = ", jsonString);

                } catch (Exception e) {
                    e.printStackTrace();
                    model.isSuccess = false;
                }

                // Runs after the try/catch on every path, so the listener hears back exactly once
                // per request, on the worker thread rather than the main thread.
                if (listener != null) {
                    listener.login(model.isSuccess, model.message, model.userModel);
                }

            }

        }).start();
    }

}
