/*
 * Sends a manager login to the admin login endpoint on its own thread and turns the JSON reply
 * into a GBLoginModel for the listener. The flow matches the other login requests: copy a
 * non-empty message, treat code "1" as success and load "data", then call login with the success
 * flag, message and user model.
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
 *
 * GBSDK Manager Login Request
 *
 */
public class GBHttpManagerLoginRequest {

    public void request(final Context context, final HashMap<String, String> paramMap, final GBSDKListener listener) {
        new Thread(new Runnable(){

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(paramMap);
                String jsonString = "";
                GBLoginModel model = new GBLoginModel();

                try {

                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_ADMIN_LOGIN), urlparam, true,context);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    if(msg != null && msg.length() > 0){
                        model.message = msg;
                    }
                    if(code != null && code.equalsIgnoreCase("1")){

                        JSONObject json_data = jsonObject.optJSONObject("data");
                        // The user model gets the label "Unknown" here rather than a provider
                        // name.
                        model.setUserModel(json_data,"Unknown");

                        model.isSuccess = true;
                    }

                    GBLog.i("jsonString = ",jsonString);

                } catch (Exception e) {
                    e.printStackTrace();
                    model.isSuccess = false;
                }

                if(listener !=null){
                    // Called on the worker thread. When no exception happened and the code was not
                    // "1", the listener still gets a call carrying the server's message.
                    listener.login(model.isSuccess,model.message,model.userModel);
                }

            }

        }).start();
    }

}
