/*
 * Posts the parameter map to the send-email endpoint on a worker thread and passes the server's
 * message text to the listener's message callback. No login model or success flag is produced.
 */
package com.dorsator.sdk.http.request.login;

import android.content.Context;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.log.GBLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 * GameBegin Forget Password
 *
 */
public class GBHttpRetrieveRequest {


    public void request(final Context context, final HashMap<String, String> paramMap, final GBSDKListener listener) {
        new Thread(new Runnable(){

            @Override
            public void run() {

                String urlparam = URLConnectionHelper.makeUrlParam(paramMap);
                String jsonString = "";

                // Stays "error" if the post or the parse throws. A parsed reply without a message
                // key replaces it with an empty string, since optString returns "" for absent
                // keys.
                String msg = "error";
                try {
                    jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_SEND_EMAIL), urlparam, true,context);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    msg = jsonObject.optString("message");

                    GBLog.i("jsonString = ",jsonString);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(listener !=null){
                    listener.message(msg);
                }

            }

        }).start();
    }

}
