/*
 * Posts login parameters on a new background thread to the endpoint named URL_GB_SDK_TWITTER_AUTH,
 * turns the JSON reply into a GBLoginModel tagged LOGIN_TWITTER, and reports it through the
 * listener's three-argument login callback. The host follows GameModel's isDebug flag, so that
 * flag should be set before request is called.
 */
package com.dorsator.sdk.http.request.login;

import android.content.Context;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.Constant;
import com.dorsator.sdk.model.GBLoginModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.log.GBLog;

import java.util.HashMap;

import org.json.JSONObject;

public class GBHttpTWLoginRequest {
	public void request(final Context context, final HashMap<String,String> paramMap, final GBSDKListener sdkListener) {
		new Thread(new Runnable() {
			public void run() {
				String paramStr = URLConnectionHelper.makeUrlParam(paramMap);
				GBLoginModel loginModel = new GBLoginModel();
				try {
					String jsonString = URLConnectionHelper.post(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_TWITTER_AUTH), paramStr, true, context);
					JSONObject object = new JSONObject(jsonString);
					String code = object.optString("code");
					String message = object.optString("message");
					// optString yields an empty string for a missing key, so the model's default
					// message "fail" survives unless the server sends a non-empty one.
					if (message != null && message.length() > 0) {
						loginModel.message = message;
					}
					// Only code "1", compared ignoring case, counts as success; any other code
					// leaves isSuccess false but keeps the server message.
					if (code != null && code.equalsIgnoreCase("1")) {
						JSONObject data = object.optJSONObject("data");
						loginModel.setUserModel(data, Constant.LOGIN_TWITTER);
						loginModel.isSuccess = true;
					}
					GBLog.i("jsonString = ", jsonString);
				} catch (Exception e) {
					e.printStackTrace();
					loginModel.isSuccess = false;
				}
				// The callback runs on the worker thread, not the caller's, and still fires after
				// an exception, with isSuccess false.
				if (sdkListener != null) {
					sdkListener.login(loginModel.isSuccess, loginModel.message, loginModel.userModel);
				}
			}
		}).start();
	}
}
