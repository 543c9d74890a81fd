/*
 * Parses a JSON string into ten public string fields in a single constructor call.
 */
package com.dorsator.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GBLanreVanModel {
    public String method;
    public String publisher;
    public String transactionId;
    public String currency;
    public String price;
    public String customId;
    public String propsName;
    public String cardNo;
    public String serialNo;
    public String scheme;

    public GBLanreVanModel(String json) {
        try {
            // A missing key becomes an empty string through optString; if the text is not valid
            // JSON the exception is caught here and every field stays null.
            JSONObject object = new JSONObject(json);
            method = object.optString("method");
            publisher = object.optString("publisher");
            transactionId = object.optString("transactionId");
            currency = object.optString("currency");
            price = object.optString("price");
            customId = object.optString("customId");
            propsName = object.optString("propsName");
            cardNo = object.optString("cardNo");
            serialNo = object.optString("serialNo");
            scheme = object.optString("scheme");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
