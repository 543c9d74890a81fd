/*
 * Sends a fire-and-forget GET to the status endpoint on a new thread, with the caller's map
 * encoded as the query. The response is only logged, and any exception is printed and dropped
 * without a retry.
 */
package com.dorsator.sdk.http.request;

import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.log.GBLog;

import java.util.HashMap;

public class GBHttpTrackRequest {

    public void request(final HashMap<String, String> paramMap){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String param = URLConnectionHelper.makeUrlParam(paramMap);

                try {
                    String jsonString = URLConnectionHelper.get(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_STATUS), param);

                    GBLog.i("jsonString = ", jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
