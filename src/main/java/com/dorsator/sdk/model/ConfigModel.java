/*
 * Holds SDK configuration as plain public fields, plus lists of test users, login types and
 * products. Its constructor is package-private, so only classes in this package can create it;
 * GameModel keeps one instance in configModel.
 */
package com.dorsator.sdk.model;

import android.graphics.Rect;

import java.util.ArrayList;

public class ConfigModel {

    public boolean isDebug;
    public boolean hidePayPage;
    public boolean tapdbDebug;
    public int copyrightIssue;
    public int payCloseType;
    public String appsFlyerDevKey;
    public String fortumoServiceId;
    public String fortumoInAppSecret;
    public String lanreVanProductId;
    public String lanreVanSecret;
    public String upaysecret;
    public String upayappKey;
    public String upaychannelKey;
    public String upaybuildDate;
    public String googleBase64;
    public String tipsUrl;
    public String facebookFansPage;
    public String facebookPreviewImageUrl;
    public String facebookAppLinkUrl;
    public String facebookAppId;
    public String facebookInviteButtonUrl;

    public boolean isConfigSuccess;
    public String language;
    public String publisher;
    public String shareLink;
    public String tapdbAppId;
    public String tapdbChannel;

    /**
     * Starts as an all-zero rectangle so readers never get null before a margin is assigned.
     */
    public Rect marginRect = new Rect(0, 0, 0, 0);

    /**
     * The lists start empty rather than null, so isTestUser and any loop over them work before
     * configuration is loaded.
     */
    public ArrayList<String> testUserList = new ArrayList<>();
    public ArrayList<String> loginTypeList = new ArrayList<>();
    public ArrayList<String> productList = new ArrayList<>();

    ConfigModel() {}

    /**
     * Matches ignoring case, e.g. "Tester" matches a listed "tester"; a null user or an empty list
     * gives false.
     */
    public boolean isTestUser(String user) {
        if (user != null) {
            for (String whiteUser : testUserList) {
                if (whiteUser.equalsIgnoreCase(user)) {
                    return true;
                }
            }
        }
        return false;
    }

}
