/*
 * Sends receipt parameters to the receipt endpoint through URLConnectionHelper.postVoucher and
 * relays the server verdict to the listener's purchase callback. It starts no thread itself; the
 * reply arrives in afterConnected.
 */
package com.dorsator.sdk.http.request.pay;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.log.GBLog;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GBHttpReceiptRequest {
	private static String TAG = "GBHttpReceiptRequest";

	public void request(TreeMap<String, String> paramMap, final GBSDKListener sdkListener) {
		String paramStr = URLConnectionHelper.makeUrlParam(paramMap);
		GBLog.i(TAG, "paramStr = " + paramStr);
		String requestUrlString = HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_GP_RECEIPT);
		GBLog.i(TAG, "url = " + requestUrlString);
		// The "status" parameter is read before sending so it can be handed back unchanged to
		// purchase alongside the server result.
		final String receiptStatus = paramMap.get("status");
		URLConnectionHelper.postVoucher(requestUrlString, paramStr, 0, 5000, new URLConnectionHelper.ConnectVoucherListener() {
			public void afterConnected(String receipt) {
				GBLog.i(TAG, "receipt = " + receipt);
				try {
					JSONObject object = new JSONObject(receipt);
					// getBoolean throws when "status" is missing or not boolean; the catch below
					// then skips the callback, so the listener hears nothing for that reply.
					boolean isSuccess = object.getBoolean("status");
					JSONObject data = object.optJSONObject("data");
					String message = "";
					String topupId = "";
					// Without a data object, message and topupId stay empty strings.
					if (data != null) {
						message = data.optString("message");
						topupId = data.optString("topupId");
					}

					if (sdkListener != null) {
						sdkListener.purchase(isSuccess, message, topupId, receiptStatus);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
