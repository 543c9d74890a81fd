/*
 * Sends game analytics events to the game server through GBHttpTrackRequest, to Facebook app
 * events, to AppsFlyer and to the TyrantDB tracker. Public hooks for lifecycle, loading, update,
 * guide, level, login, server and purchase steps feed into the track overloads. Those overloads
 * prefix the name through startWithGB, optionally post it to the server via sentRequest, then log
 * it to Facebook and AppsFlyer, using platform-specific names where given. initTrackerManager must
 * run first to set the context and the Facebook logger; until then Facebook logging is skipped.
 * trackIAPRequest caches purchase details per order number, and trackIAPSuccess reads them back.
 */
package com.dorsator.sdk.tracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.dorsator.sdk.http.request.GBHttpTrackRequest;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.util.log.GBLog;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class GBTrackerManager {
    private static String TAG = "GBTrackerManager";
    private static GBTrackerManager mInstance;
    /**
     * Application context set by initTrackerManager and passed to every AppsFlyer call; it is null
     * until then.
     */
    private Context mContext;

    /**
     * Event names. startWithGB adds the gb_ prefix at send time to names lacking it, so hangup
     * goes out as gb_hangup and wakeup as gb_wakeup, while ready is exempt.
     */
    private String GBEventStart = "gb_Android_start";
    private String GBEventPause = "hangup";
    private String GBEventStop = "gb_Android_stop";
    private String GBEventDestroy = "gb_Android_destroy";
    private String GBEventResume = "wakeup";
    private String GBEventReady = "ready";
    private String GBEventStartLoading = "gb_Android_start_loading";
    private String GBEventEndLoading = "gb_Android_end_loading";
    private String GBEventResDownloadBegin = "gb_Android_start_res_download";
    private String GBEventResDownloadEnd = "gb_Android_end_res_download";
    private String GBEventStartUpdate = "gb_Android_start_update";
    private String GBEventEndUpdate = "gb_Android_end_update";
    private String GBEventLogged = "gb_Android_logined";
    private String GBEventServerID = "gb_Android_server_id";
    private String GBEventCreateRole = "gb_Android_create_role";
    private String GBEventStartGuide = "gb_Android_start_guide";
    private String GBEventEndGuide = "gb_Android_end_guide";
    private String GBEventScenes = "gb_Android_scenes";
    private String GBEventLevel = "gb_Android_level";
    private String GBEventPurchaseClick = "gb_Android_purchase_click";
    private String GBEventPurchaseRequest = "gb_Android_purchase_request";
    private String GBEventPurchaseFailed = "gb_Android_purchase_failed";
    private String GBEventPurchaseSuccess = "gb_Android_purchase_success";


    /**
     * Facebook logger created in initTrackerManager. Every Facebook call checks it for null, so
     * events sent before initialisation reach only the server and AppsFlyer.
     */
    private AppEventsLogger mFBlogger;

    /**
     * Lazily creates the single shared instance; synchronized so that concurrent first calls
     * cannot build two.
     */
    public static synchronized GBTrackerManager getInstance() {
        if (mInstance == null) {
            mInstance = new GBTrackerManager();
        }
        return mInstance;
    }

    /**
     * Returns the name unchanged when it already starts with gb_ (case-sensitive) or equals ready
     * or role ignoring case. Anything else gets gb_ prepended, so scenes becomes gb_scenes and
     * Role stays Role.
     */
    private String startWithGB(String eventName) {
        if (eventName.startsWith("gb_") == false &&
                eventName.equalsIgnoreCase(GBEventReady) == false &&
                eventName.equalsIgnoreCase("role") == false) {
            eventName = "gb_" + eventName;
        }
        return eventName;
    }


    /**
     * Posts an event to the game server only once GameModel reports the SDK initialised; otherwise
     * it logs and returns. A non-null map is used as it is, so the caller's map gains an action
     * entry holding the event name, and later uses of that map see it.
     */
    private void sentRequest(String action, final HashMap<String, String> value) {

        if (GameModel.getInstance().isInitGBSDK == false) {
            Log.i("GameBegin", "GBSDK还没有初始化");
            return;
        }

        HashMap<String, String> params = null;
        if (value == null) {
            params = new HashMap<>();
        } else {
            params = value;
        }
        params.put("action", action);
        GBHttpTrackRequest request = new GBHttpTrackRequest();
        request.request(params);
    }

    /**
     * facebook统计
     */
    public void initTrackerManager(Activity activity) {

        mContext = activity.getApplicationContext();

        // Debug logging is turned off before sdkInitialize, and then activateApp records app
        // activation for the application.
        FacebookSdk.setIsDebugEnabled(false); //debug 模式关闭
        FacebookSdk.sdkInitialize(activity.getApplication());
        AppEventsLogger.activateApp(activity.getApplication());

        // The logger is bound to the activity passed in and kept for all later Facebook events.
        mFBlogger = AppEventsLogger.newLogger(activity);
        GBLog.i("fbversion", "" + FacebookSdk.getSdkVersion());

    }


    private static final String ORDER_PRODUCT = "product";
    private static final String ORDER_AMOUNT = "amount";
    private static final String ORDER_CURRENCY_TYPE = "currencyType";
    private static final String ORDER_VIRTUAL_CURRENCY_AMOUNT = "virtualCurrencyAmount";
    private static final String ORDER_PAYMENT = "payment";

    /**
     * Static, so the purchase details are shared across calls. It is keyed by order number, and a
     * repeated order number overwrites the earlier details.
     */
    private static Map<String, Map<String, String>> orderCache = new HashMap<String, Map<String, String>>();

    public void trackIAPRequest(String orderNumber,
                                String product,
                                String amount,
                                String currencyType,
                                String virtualCurrencyAmount,
                                String payment) {


        // The keys are the ORDER_* constants that trackIAPSuccess reads back.
        Map<String, String> param = new HashMap<String, String>();
        param.put(ORDER_PRODUCT, product);
        param.put(ORDER_AMOUNT, amount);
        param.put(ORDER_CURRENCY_TYPE, currencyType);
        param.put(ORDER_VIRTUAL_CURRENCY_AMOUNT, virtualCurrencyAmount);
        param.put(ORDER_PAYMENT, payment);
        orderCache.put(orderNumber, param);
        // The request event goes to Facebook and AppsFlyer with the order number as its value but
        // is not posted to the server.
        track(GBEventPurchaseRequest, orderNumber, false);
    }

    public void trackIAPClick(String orderNumber) {
        track(GBEventPurchaseClick, orderNumber, false);
    }

    /**
     * reasonId is only written to the log; the tracked value is the order number.
     */
    public void trackIAPFailed(String orderNumber, String reasonId) {
        GBLog.i(TAG, "trackIAPFailed orderId = " + orderNumber);
        GBLog.i(TAG, "trackIAPFailed reason = " + reasonId);
        track(GBEventPurchaseFailed, orderNumber, false);
    }

    public void trackIAPSuccess(String orderNumber) {
        GBLog.i(TAG, "trackIAPSuccess orderId = " + orderNumber);
        // Success is reported only when trackIAPRequest cached this order number earlier; unknown
        // orders produce nothing beyond the log line.
        Map<String, String> params = orderCache.get(orderNumber);
        if (params != null) {
            trackIAPSuccess(params.get(ORDER_PRODUCT),
                    params.get(ORDER_AMOUNT),
                    params.get(ORDER_CURRENCY_TYPE),
                    orderNumber);
        }
    }

    /**
     * Sends the purchase to AppsFlyer as af_purchase, then to Facebook. The AppsFlyer call comes
     * first, so a null or non-numeric amount, which makes new BigDecimal throw, still leaves the
     * AppsFlyer event sent. Currency.getInstance also throws for a code that is not ISO 4217: USD
     * works, but a free-form name does not.
     */
    private void trackIAPSuccess(String product,
                                 String amount,
                                 String currencyType,
                                 String orderNumber) {

        Map<String, Object> param = new HashMap<>();
        param.put("af_revenue", amount);//输入金额
        param.put("af_content_id", product);//输入产品的id
        param.put("af_currency", currencyType);//输入币种
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", param);

        BigDecimal price = new BigDecimal(amount);
        Bundle parameters = new Bundle();
        parameters.putString("orderId", orderNumber);
        if (mFBlogger != null) {
            mFBlogger.logPurchase(price, Currency.getInstance(currencyType), parameters);
        }

    }

    /**
     * Only resume and stop are forwarded to TyrantDB; all five lifecycle hooks post their event to
     * the server.
     */
    public void onResume(Activity activity) {
        TyrantdbGameTracker.onResume(activity);
        track(GBEventResume, true);
    }

    public void onPause(Activity activity) {
        track(GBEventPause, true);
    }

    public void onStop(Activity activity) {
        TyrantdbGameTracker.onStop(activity);
        track(GBEventStop, true);
    }

    public void onStart(Activity activity) {
        track(GBEventStart, true);
    }

    public void onDestroy(Activity activity) {
        track(GBEventDestroy, true);
    }

    /**
     * Passes permission results straight to TyrantDB; no event is tracked.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        TyrantdbGameTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void startLoading() {
        track(GBEventStartLoading, true);
    }


    public void startUpdate() {
        track(GBEventStartUpdate, true);
    }

    public void endUpdate() {
        // Uses the overload without a value, with af_update as the AppsFlyer name, while Facebook
        // gets gb_Android_end_update.
        track(GBEventEndUpdate, null, "af_update", true);
    }

    /**
     * Requires serverId and roleId in playInfo. A missing one shows a toast and nothing is sent,
     * but only when mContext is set. Before initTrackerManager both checks are skipped and the
     * else branch runs, where serverId and roleId ignore nulls. Otherwise the server id is stored
     * in GameModel and playInfo is posted with action play, which adds that entry to the map.
     * Server, role and optional level events follow.
     */
    public void serverInfo(HashMap<String, String> playInfo) {
        String serverId = playInfo.get("serverId");//服务器id
        String roleId = playInfo.get("roleId"); //角色id
        String roleLevel = playInfo.get("roleLevel");//角色等级

        if (serverId == null && mContext != null) {
            Toast.makeText(mContext, "服务器id（serverId）不能为空", Toast.LENGTH_LONG).show();
        } else if (roleId == null && mContext != null) {
            Toast.makeText(mContext, "角色id（roleId）不能为空", Toast.LENGTH_LONG).show();
        } else {
            GameModel.getInstance().serverId = serverId;
            sentRequest("play", playInfo);
            serverId(serverId);
            roleId(roleId);
            if (roleLevel != null) {
                level(roleLevel);
            }
        }
    }

    public void startResDownload() {
        track(GBEventResDownloadBegin, true);
    }

    public void endResDownload() {
        track(GBEventResDownloadEnd, true);
    }

    public void endLoading() {
        track(GBEventEndLoading, true);
    }

    /**
     * Sends gb_Android_logined with the uid to Facebook, and to AppsFlyer as af_login, without a
     * server request. The server instead gets a separate ready request carrying the uid, and
     * TyrantDB registers the uid as a registered user of unknown sex.
     */
    public void logined(String uid) {
        track(GBEventLogged, uid, null, "af_login", false);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        sentRequest(GBEventReady, params);
        TyrantdbGameTracker.setUser(uid, TyrantdbGameTracker.TGTUserType.TGTTypeRegistered, TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0, null);
    }

    /**
     * Null is ignored. Otherwise the server id goes to TyrantDB, and Facebook and AppsFlyer each
     * get a gb_Android_server_id event whose one parameter uses that same name as its key.
     */
    private void serverId(String serverId) {
        if (serverId == null) {
            return;
        }
        TyrantdbGameTracker.setServer("" + serverId);
        String eventName = GBEventServerID;
        Bundle params = new Bundle();
        params.putString(GBEventServerID, serverId);
        if (mFBlogger != null) {
            mFBlogger.logEvent(eventName, params);
        }

        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put(GBEventServerID, serverId);
        AppsFlyerLib.getInstance().trackEvent(mContext, eventName, eventValues);
    }

    /**
     * Follows the pattern of serverId: the role id is reported as gb_Android_create_role to
     * Facebook and AppsFlyer, without a server request.
     */
    private void roleId(String roleId) {
        if (roleId == null) {
            return;
        }

        String eventName = GBEventCreateRole;
        Bundle params = new Bundle();
        params.putString(GBEventCreateRole, roleId);
        if (mFBlogger != null) {
            mFBlogger.logEvent(eventName, params);
        }

        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put(GBEventCreateRole, roleId);
        AppsFlyerLib.getInstance().trackEvent(mContext, eventName, eventValues);
    }


    public void startGuide() {
        track(GBEventStartGuide, true);
    }

    public void endGuide() {
        track(GBEventEndGuide, null, "af_tutorial_completion", true);
    }

    public void scenes(String name) {
        track(GBEventScenes, name, true);
    }

    /**
     * Tracked as af_level_achieved on AppsFlyer and posted to the server. TyrantDB takes integers
     * only, so a value such as 12 is set there, but a non-numeric level is dropped after the parse
     * exception is printed.
     */
    public void level(String level) {
        track(GBEventLevel, level, null, "af_level_achieved", true);
        try {
            TyrantdbGameTracker.setLevel(Integer.parseInt(level));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String-valued event: the prefixed name is the key and the value is the payload, so scenes
     * with town gives {gb_scenes: town}. A null name or value sends nothing. This overload does
     * not check initialisation itself, so before the SDK is ready only the server request is
     * skipped, and Facebook and AppsFlyer still log the event.
     */
    public void track(String eventName, String eventValue,
                      String fbEventName,
                      String afEventName,
                      boolean sendRequest) {

        HashMap<String, String> params = new HashMap<>();
        if (eventName == null || eventValue == null) {
            return;
        }

        String value = "" + eventValue;
        GBLog.d(TAG, "eventName = " + eventName + "\t eventValue = " + value);
        String event = startWithGB(eventName);
        params.put(event, value);

        // sentRequest adds action to params here, so the server body becomes {gb_scenes: town,
        // action: gb_scenes}.
        if (sendRequest) {
            sentRequest(event, params);
        }

        // A null platform name falls back to the prefixed event name, so Facebook and AppsFlyer
        // see the same name as the server.
        if (fbEventName == null) {
            fbEventName = event;
        }

        Bundle bundle = new Bundle();
        bundle.putString(fbEventName, value);
        if (mFBlogger != null) {
            mFBlogger.logEvent(fbEventName, bundle);
        }

        if (afEventName == null) {
            afEventName = event;
        }

        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put(afEventName, value);
        AppsFlyerLib.getInstance().trackEvent(mContext, afEventName, eventValues);

    }

    /**
     * Event without a value. It returns before any platform call when the SDK is not initialised
     * or the name is null. AppsFlyer receives an empty value map and Facebook a bare event.
     */
    public void track(String eventName,
                      String fbEventName,
                      String afEventName,
                      boolean sendRequest) {

        if (GameModel.getInstance().isInitGBSDK == false) {
            Log.i("GameBegin", "GBSDK还没有初始化");
            return;
        }

        if (eventName == null) {
            return;
        }
        GBLog.d(TAG, "eventName = " + eventName);

        String event = startWithGB(eventName);
        if (sendRequest) {
            sentRequest(event, null);
        }

        if (fbEventName == null) {
            fbEventName = event;
        }

        if (mFBlogger != null) {
            mFBlogger.logEvent(fbEventName);
        }

        if (afEventName == null) {
            afEventName = event;
        }

        Map<String, Object> eventValues = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(mContext, afEventName, eventValues);

    }

    public void track(String eventName,
                      String eventValue,
                      boolean sendRequest) {
        // Shorthand in which Facebook and AppsFlyer both use the prefixed event name.
        this.track(eventName, eventValue, null, null, sendRequest);
    }

    public void track(String eventName, boolean sendRequest) {
        this.track(eventName, null, null, sendRequest);
    }

    /**
     * Map-valued event. With sendRequest true, sentRequest adds action to eventValue, so the
     * Facebook bundle and AppsFlyer map built afterwards also carry that entry, and the caller's
     * map is changed. With false they hold only the caller's pairs.
     */
    public void track(String eventName, HashMap<String, String> eventValue,
                      String fbEventName,
                      String afEventName,
                      boolean sendRequest) {

        if (eventName == null || eventValue == null) {
            return;
        }

        GBLog.d(TAG, "eventName = " + eventName + "\t eventValue = " + eventValue.toString());
        eventName = startWithGB(eventName);

        if (sendRequest) {
            sentRequest(eventName, eventValue);
        }

        if (fbEventName == null) {
            fbEventName = eventName;
        }

        Bundle params = new Bundle();
        // Each pair is copied as a string, so Facebook receives the same keys as AppsFlyer.
        for (Map.Entry<String, String> mapEntry : eventValue.entrySet()) {
            params.putString(mapEntry.getKey(), mapEntry.getValue());
        }

        if (mFBlogger != null) {
            mFBlogger.logEvent(fbEventName, params);
        }

        if (afEventName == null) {
            afEventName = eventName;
        }
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.putAll(eventValue);
        AppsFlyerLib.getInstance().trackEvent(mContext, afEventName, eventValues);

    }

    public void track(String eventName, HashMap<String, String> eventValue, boolean sendRequest) {
        this.track(eventName, eventValue, null, null, sendRequest);
    }

}
