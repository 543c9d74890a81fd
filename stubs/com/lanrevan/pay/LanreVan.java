// Plain stand-in for the LanreVan payment SDK in this project: there is no payment service here, so
// every payBy... call logs the request and answers unpaid (user cancel, 603) through the callback.
package com.lanrevan.pay;

import android.app.Activity;

import com.lanrevan.common.log.Logger;
import com.lanrevan.data.ResultCode;

public class LanreVan {
	private static LanreVan instance;
	private static boolean landscape;
	// The answer to every payment: unpaid.
	private static final int ANSWER = ResultCode.USER_CANCEL;

	public static synchronized LanreVan getInstance() {
		if (instance == null) {
			instance = new LanreVan();
		}
		return instance;
	}

	public static void setLandscape(boolean isLandscape) {
		landscape = isLandscape;
	}

	private void pay(String request, IPayCallback callback) {
		String tid = callback.onPrepared();
		Logger.log(request + " tid=" + tid + " landscape=" + landscape);
		callback.onFinished(new BlueMessage(ANSWER, "unpaid"));
	}

	public void payBySMS(Activity activity, String transactionId, String currency, String price, int priceCents, String propsName, boolean showTips, IPayCallback callback) {
		pay("payBySMS " + transactionId + " " + price + " " + currency + " " + priceCents + " " + propsName, callback);
	}

	public void payBySMSV2(Activity activity, String transactionId, String currency, String price, int priceCents, String propsName, String extra, boolean showTips, IPayCallback callback) {
		pay("payBySMSV2 " + transactionId + " " + price + " " + currency + " " + priceCents + " " + propsName + " " + extra, callback);
	}

	public void payByBank(Activity activity, String transactionId, String currency, String price, String propsName, String publisher, boolean showTips, IPayCallback callback) {
		pay("payByBank " + transactionId + " " + price + " " + currency + " " + propsName + " " + publisher, callback);
	}

	public void payByCashcard(Activity activity, String customId, String transactionId, String propsName, String publisher, String cardNo, String serialNo, IPayCallback callback) {
		pay("payByCashcard " + customId + " " + transactionId + " " + propsName + " " + publisher + " " + cardNo + " " + serialNo, callback);
	}

	public void payByWallet(Activity activity, String customId, String transactionId, String currency, String price, String propsName, String publisher, String scheme, boolean showTips, IPayCallback callback) {
		pay("payByWallet " + customId + " " + transactionId + " " + price + " " + currency + " " + propsName + " " + publisher + " " + scheme, callback);
	}
}
