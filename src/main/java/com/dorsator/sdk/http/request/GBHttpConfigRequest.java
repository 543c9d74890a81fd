/*
 * Fetches the SDK's remote configuration on a background thread and copies each recognised field
 * of the response's data object into the shared ConfigModel held by GameModel. When their settings
 * are present, it then starts the tracking and billing libraries on the UI thread.
 * request(Activity) has to be the entry point, because every hop to the UI thread, the stored-user
 * lookup and the retry go through the Activity it stores. Any exception during the fetch or the
 * parse shows a toast and schedules reRequest, which calls request() again after five seconds, so
 * retries continue for as long as exceptions occur. A response whose code is not "1" is only
 * logged and is not retried.
 */
package com.dorsator.sdk.http.request;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;

import com.appsflyer.AppsFlyerLib;
import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.ConfigModel;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.pay.GBGoogleIAPManager;
import com.dorsator.sdk.ui.login.GBLoginManager;
import com.dorsator.sdk.util.GBConvertUtil;
import com.dorsator.sdk.util.GBSharedPreferences;
import com.dorsator.sdk.util.alert.GBToast;
import com.dorsator.sdk.util.log.GBLog;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBHttpConfigRequest {
    /**
     * Set only by request(Activity). The background work and the retry call runOnUiThread on it
     * and read preferences through it, so it must be set before request() runs.
     */
    private Activity mActivity;

    public GBHttpConfigRequest() {

    }

    /**
     * Schedules one retry. The Handler is created inside runOnUiThread so that it binds to the
     * main Looper; building it on the plain worker thread, which has no Looper, would throw. After
     * 5000 ms the posted task calls request(), which starts a new background thread.
     */
    private void reRequest() {
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GBHttpConfigRequest.this.request();
                    }
                }, 5000);
            }
        });
    }

    /**
     * Each call starts its own thread, so the network call and the JSON parsing stay off the UI
     * thread. Only the library start-up and login calls are posted back to the UI thread.
     */
    public void request() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No call-specific parameters are sent; the map stays empty.
                HashMap<String, String> map = new HashMap<>();
                String param = URLConnectionHelper.makeUrlParam(map);
                try {
                    // GameModel's isDebug flag is passed together with the config path to
                    // HttpURL.URLString to build the address.
                    String jsonString = URLConnectionHelper.get(HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_CONFIG), param);
                    JSONObject json = new JSONObject(jsonString);
                    String code = json.optString("code");
                    // Only the code "1" counts as success. Any other code skips all parsing and
                    // falls through to the log at the end.
                    if (code != null && code.equalsIgnoreCase("1")) {
                        // This is the shared instance, so each assignment below changes the model
                        // the rest of the SDK reads as soon as it is made.
                        final ConfigModel configModel = GameModel.getInstance().configModel;

                        JSONObject data = json.optJSONObject("data");
                        // A success code without a data object returns here, before
                        // isConfigSuccess is set, the login resume runs or the code is logged.
                        if (data == null) {
                            return;
                        }

                        configModel.facebookAppId = data.optString("facebookId");

                        // Nested objects are optional. When one is absent, its fields keep
                        // whatever values they had from earlier runs or their defaults.
                        JSONObject facebook = data.optJSONObject("facebook");
                        if (facebook != null) {
                            configModel.facebookFansPage = facebook.optString("fansPage");
                            configModel.facebookInviteButtonUrl = facebook.optString("inviteButtonUrl");
                            configModel.facebookAppLinkUrl = facebook.optString("appLinkUrl");
                            configModel.facebookPreviewImageUrl = facebook.optString("previewImageUrl");
                        }

                        JSONObject view = data.optJSONObject("view");
                        if (view != null) {
                            // Entries are read in the order left, top, right, bottom. A missing or
                            // non-numeric entry falls back to 0, so ["10","20","x"] gives Rect(10,
                            // 20, 0, 0), and a view without margin gives Rect(0, 0, 0, 0).
                            JSONArray margin = view.optJSONArray("margin");
                            if (margin == null) {
                                margin = new JSONArray();
                            }

                            int left = GBConvertUtil.convertToInt(margin.optString(0), 0);
                            int top = GBConvertUtil.convertToInt(margin.optString(1), 0);
                            int right = GBConvertUtil.convertToInt(margin.optString(2), 0);
                            int bottom = GBConvertUtil.convertToInt(margin.optString(3), 0);

                            configModel.marginRect = new Rect(left, top, right, bottom);
                        }

                        // These keys are assigned on every successful fetch even when they are
                        // absent. optBoolean and optInt then give false and 0, so a missing key
                        // resets the value instead of keeping the old one.
                        configModel.hidePayPage = data.optBoolean("hidePayPage");
                        configModel.language = data.optString("language");
                        configModel.publisher = data.optString("publisher");
                        configModel.copyrightIssue = data.optInt("copyrightIssue");

                        // Each list is cleared and refilled only when its array is present. A
                        // missing array leaves the previous list unchanged, while an empty array
                        // empties it.
                        JSONArray testUsers = data.optJSONArray("testUsers");
                        if (testUsers != null) {
                            configModel.testUserList.clear();
                            for (int i = 0; i < testUsers.length(); i++) {
                                configModel.testUserList.add(testUsers.optString(i));
                            }
                        }

                        JSONArray loginList = data.optJSONArray("loginList");
                        if (loginList != null) {
                            configModel.loginTypeList.clear();
                            for (int i = 0; i < loginList.length(); i++) {
                                configModel.loginTypeList.add(loginList.getString(i));
                            }
                        }

                        JSONArray productIdSet = data.optJSONArray("productIdSet");
                        if (productIdSet != null) {
                            configModel.productList.clear();
                            for (int i = 0; i < productIdSet.length(); i++) {
                                configModel.productList.add(productIdSet.optString(i));
                            }
                        }

                        // The dev key is stored first, and the four library calls are then posted
                        // to the UI thread in order: init with the key, start tracking on the
                        // Application, send deep-link data, then report the session for the
                        // Activity.
                        JSONObject appsFlyer = data.optJSONObject("AppsFlyer");
                        if (appsFlyer != null) {
                            configModel.appsFlyerDevKey = appsFlyer.optString("devKey");
                            if (configModel.appsFlyerDevKey != null) {
                                GBHttpConfigRequest.this.mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppsFlyerLib.getInstance().init(configModel.appsFlyerDevKey, null, GBHttpConfigRequest.this.mActivity.getApplicationContext());
                                        AppsFlyerLib.getInstance().startTracking(GBHttpConfigRequest.this.mActivity.getApplication());
                                        AppsFlyerLib.getInstance().sendDeepLinkData(GBHttpConfigRequest.this.mActivity);
                                        AppsFlyerLib.getInstance().reportTrackSession(GBHttpConfigRequest.this.mActivity);
                                    }
                                });
                            } else {
                                GBLog.i("GameBegin = ", "appsFlyerDevKey为空，没有传，找平台看下");
                            }
                        }

                        // The app id and channel read here are passed to the tracker's init on the
                        // UI thread together with the Activity.
                        JSONObject tyrantdb = data.optJSONObject("tyrantdb");
                        if (tyrantdb != null) {
                            configModel.tapdbAppId = tyrantdb.optString("appId");
                            configModel.tapdbChannel = tyrantdb.optString("channel");
                            configModel.tapdbDebug = tyrantdb.optBoolean("tapdbDebug");
                            if (configModel.tapdbAppId != null && configModel.tapdbChannel != null) {
                                GBHttpConfigRequest.this.mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TyrantdbGameTracker.init(GBHttpConfigRequest.this.mActivity, configModel.tapdbAppId, configModel.tapdbChannel, null, false);
                                    }
                                });
                            } else {
                                GBLog.i("GameBegin = ", "tapDBAppId为空，没有传，找平台看下");
                            }
                        }

                        JSONObject google = data.optJSONObject("google");
                        if (google != null) {
                            configModel.googleBase64 = google.optString("base64");
                            // Billing starts only for a non-empty base64 value. An empty one logs
                            // an error and leaves billing uninitialised for this run.
                            if (configModel.googleBase64.length() > 0) {
                                GBHttpConfigRequest.this.mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GBGoogleIAPManager.getInstance().googleIAPInit(GBHttpConfigRequest.this.mActivity);
                                    }
                                });
                            } else {
                                GBLog.e("Config", "平台服务端oogleBase64没有配置啊，去捶一下");
                            }
                        }

                        configModel.payCloseType = data.optInt("payCloseType");

                        JSONObject share = data.optJSONObject("share");
                        if (share != null) {
                            configModel.shareLink = share.optString("link");
                        }

                        JSONObject fortumo = data.optJSONObject("fortumo");
                        if (fortumo != null) {
                            configModel.fortumoServiceId = fortumo.optString("serviceId");
                            configModel.fortumoInAppSecret = fortumo.optString("inAppSecret");
                        }

                        JSONObject upay = data.optJSONObject("upay");
                        if (upay != null) {
                            configModel.upayappKey = upay.optString("appKey");
                            configModel.upaysecret = upay.optString("secret");
                            configModel.upaychannelKey = upay.optString("channelKey");
                            configModel.upaybuildDate = upay.optString("buildDate");
                        }

                        JSONObject lanrevan = data.optJSONObject("lanrevan");
                        if (lanrevan != null) {
                            configModel.lanreVanSecret = lanrevan.optString("secret");
                            configModel.lanreVanProductId = lanrevan.optString("productId");
                        }

                        configModel.tipsUrl = data.optString("bulletinUrl");

                        // Set only after every field above has been written. An error code, a
                        // missing data object or an exception leaves it unchanged.
                        configModel.isConfigSuccess = true;

                        // When isClickLogin is set, initLogin is posted to the UI thread and the
                        // flag is cleared right away, so one pending login is resumed only once.
                        if (GameModel.getInstance().isClickLogin) {
                            GBHttpConfigRequest.this.mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GBLoginManager.getInstance().initLogin();
                                }
                            });
                            GameModel.getInstance().isClickLogin = false;
                        }

                        // The server's debug value is read only while isDebug is false, so a
                        // response can switch debug on but never back off. If debug stays off and
                        // the stored user's uid is in testUserList, logging is turned on through
                        // GBLog.init and GameModel.isLog, which enables logging for a single
                        // account.
                        if (!configModel.isDebug) {
                            configModel.isDebug = data.optBoolean("debug");
                            if (!configModel.isDebug) {
                                GBSDKUserModel userModel = GBSharedPreferences.getUser(GBHttpConfigRequest.this.mActivity);
                                if (userModel != null) {
                                    if (userModel.uid != null && configModel.isTestUser(userModel.uid)) {
                                        GBLog.init(true, "GBSDK");
                                        GameModel.getInstance().isLog = true;
                                    }
                                }
                            }
                        }
                    } else {
                        GBLog.i("GBHttpConfigRequest", "config请求到了错误信息了");
                    }

                    // The response carries payment secrets, so only the result code is logged
                    GBLog.i("code = ", code);
                } catch (Exception e) {
                    // Network failures and JSON errors both end up here. The toast is posted to
                    // the UI thread, and reRequest schedules the next attempt five seconds later.
                    e.printStackTrace();
                    GBHttpConfigRequest.this.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GBToast.showToast(GBHttpConfigRequest.this.mActivity, "Can't to connect to the server...");
                        }
                    });
                    GBHttpConfigRequest.this.reRequest();
                }
            }
        }).start();
    }

    /**
     * Stores the Activity before starting the fetch, because the background thread posts UI work
     * to it and reads the stored user through it.
     */
    public void request(Activity activity) {
        this.mActivity = activity;
        request();
    }

}
