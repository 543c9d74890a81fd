/*
 * Sends a Facebook bind request to the server on a new background thread and reports the outcome
 * through the listener's login callback. The parameter map becomes the POST body. The JSON reply
 * is read for "code", "message" and "data", and a GBLoginModel collects the result. The model is
 * local to each call, so separate requests share nothing.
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
 * Facebook Bind Data to our server
 *
 */
public class GBHttpFBBindRequest {

    /**
     * Returns at once. The listener is called later from the worker thread, not from the caller's
     * thread.
     */
    public void request(final Context context, final HashMap<String, String> paramMap, final GBSDKListener listener) {
        new Thread(new Runnable(){

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(paramMap);
                String jsonString = "";
                GBLoginModel model = new GBLoginModel();
                try {
                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_GUEST_FB_BIND), urlparam, true,context);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    if(msg != null && msg.length() > 0){
                        model.message = msg;
                    }

                    // Only a code of "1" counts as success. Any other code never sets isSuccess,
                    // but the server message is still passed on.
                    if(code != null && code.equalsIgnoreCase("1")){

                        JSONObject json_data = jsonObject.optJSONObject("data");
                        model.setUserModel(json_data,"Facebook");

                        model.isSuccess = true;
                    }

                    GBLog.i("jsonString = ",jsonString);

                } catch (Exception e) {
                    e.printStackTrace();
                    model.isSuccess = false;
                }

                if(listener !=null){
                    listener.login(model.isSuccess,model.message,model.userModel);
                }

            }

        }).start();
    }

}
