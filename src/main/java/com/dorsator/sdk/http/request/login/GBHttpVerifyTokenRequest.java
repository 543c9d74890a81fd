/*
 * Verifies a token by posting the parameters to the token-verify endpoint on a background thread,
 * then reports the result through the four-argument login callback with its last argument true. No
 * user data is read from the reply, so the listener always gets the model's fresh GBSDKUserModel
 * with unset fields.
 */
package com.dorsator.sdk.http.request.login;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GBLoginModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.log.GBLog;

import java.util.HashMap;

import org.json.JSONObject;

public class GBHttpVerifyTokenRequest {
	public void request(final HashMap<String,String> paramMap, final GBSDKListener sdkListener) {
		new Thread(new Runnable() {
			public void run() {
				String paramStr = URLConnectionHelper.makeUrlParam(paramMap);
				GBLoginModel loginModel = new GBLoginModel();
				try {
					String jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_VERFY_TOKEN), paramStr);
					JSONObject object = new JSONObject(jsonString);
					String code = object.optString("code");
					String message = object.optString("message");
					if (message != null && message.length() > 0) {
						loginModel.message = message;
					}
					// Success depends only on code "1"; the message is taken from the reply
					// whatever the code.
					if (code != null && code.equalsIgnoreCase("1")) {
						loginModel.isSuccess = true;
					}
					GBLog.i("jsonString = ", jsonString);
				} catch (Exception e) {
					e.printStackTrace();
					loginModel.isSuccess = false;
				}
				if (sdkListener != null) {
					sdkListener.login(loginModel.isSuccess, loginModel.message, loginModel.userModel, true);
				}
			}
		}).start();
	}
}
