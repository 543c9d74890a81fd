/*
 * Holds the shared-preferences key for the device ID and the login-type labels;
 * GBLoginModel.setUserModel stores one of these labels in the user's logintype field.
 */
package com.dorsator.sdk.model;

public class Constant {
    public static final String SHARE_PREFERENCES_DEVICE_ID = "SHARE_PREFERENCES_DEVICE_ID";

    public static final String LOGIN_GB = "GameBegin";
    public static final String LOGIN_FB = "Facebook";
    public static final String LOGIN_LINE = "Line";
    public static final String LOGIN_TWITTER = "Twitter";
    public static final String LOGIN_WX = "Wechat";
    public static final String LOGIN_QQ = "QQ";
    public static final String LOGIN_GUEST = "Guest";
    public static final String LOGIN_GOOGLEPLAY = "GooglePlay";
    public static final String LOGIN_UNKNOWN = "Unknown";
}
