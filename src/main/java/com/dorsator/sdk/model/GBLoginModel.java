/*
 * Collects one login result: a success flag, a message that defaults to "fail", and a user model
 * filled from the server's data object by setUserModel.
 */
package com.dorsator.sdk.model;

import org.json.JSONObject;

public class GBLoginModel {

    public boolean isSuccess = false;
    public String message = "fail";
    public GBSDKUserModel userModel = new GBSDKUserModel();

    public void setUserModel(JSONObject userJson, String logintype) {
        // A null data object leaves the user model with unset fields.
        if (userJson != null) {
            userModel.uid = userJson.optString("uid");
            userModel.userName = userJson.optString("username");
            userModel.token = userJson.optString("token");
            userModel.cookie = userJson.optString("cookie");
            userModel.logintype = logintype;
            // The cookie is split on "|"; with more than three fields, a third field equal to "1"
            // marks the email as bound, e.g. "a|b|1|c". A missing cookie gives "", which splits
            // into one field and sets nothing.
            if (this.userModel.cookie != null) {
                String[] cookieFields = userModel.cookie.split("\\|");
                if (cookieFields.length > 3) {
                    if (cookieFields[2].equalsIgnoreCase("1")) {
                        userModel.isBindEmail = true;
                    }
                }
            }
        }
    }
}
