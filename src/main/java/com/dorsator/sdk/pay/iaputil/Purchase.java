/*
 * Parses one purchase's JSON once in the constructor and keeps it unchanged, together with its
 * signature, because verification runs over those exact characters; malformed JSON makes the
 * constructor throw JSONException.
 */
package com.dorsator.sdk.pay.iaputil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次购买：Google Play 返回的购买数据 (JSON) 与其签名
 */
public class Purchase {
    private String mSku;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        // optString never returns null; for a missing field it gives an empty string, so getSku
        // and getToken always return a string.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
