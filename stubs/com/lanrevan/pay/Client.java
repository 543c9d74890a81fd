// Plain stand-in for the LanreVan payment SDK's client in this project: init answers ready (200), and
// it holds the product and promotion ids that transaction records carry.
package com.lanrevan.pay;

import android.app.Activity;

import com.lanrevan.common.log.Logger;
import com.lanrevan.data.ResultCode;
import com.lanrevan.interfaceClass.BlueInitCallback;

public class Client {
	public static String productId;
	public static String promotionId;

	public static void init(Activity activity, BlueInitCallback callback) {
		Logger.log("init " + activity);
		callback.initComplete(String.valueOf(ResultCode.STATUS_SUCCESS), "init success");
	}

	public static String getProductId() {
		return productId;
	}

	public static String getPromotionId() {
		return promotionId;
	}
}
