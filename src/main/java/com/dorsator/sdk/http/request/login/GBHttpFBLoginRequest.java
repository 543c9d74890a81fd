/*
 * Posts Facebook login parameters to the server from a fresh thread and hands the parsed result to
 * the listener's login callback. The reply must be a JSON object. Its "message" goes into a
 * per-call GBLoginModel, and when "code" is "1" the "data" object fills the model's user data,
 * tagged "Facebook".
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

public class GBHttpFBLoginRequest {

    public void request(final Context context, final HashMap<String, String> paramMap, final GBSDKListener listener) {
        new Thread(new Runnable(){

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(paramMap);

                String jsonString = "";
                GBLoginModel model = new GBLoginModel();
                try {
                    // Parsing happens after the post returns, so a reply that is not a JSON object
                    // throws here and lands in the catch block.
                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug,HttpURL.URL_GB_SDK_FB_AUTH), urlparam, true, context);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");

                    // optString gives an empty string for an absent key, so a missing message
                    // keeps whatever message GBLoginModel starts with.
                    if(msg != null && msg.length() > 0){
                        model.message = msg;
                    }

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
