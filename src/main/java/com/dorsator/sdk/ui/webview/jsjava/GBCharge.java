/*
 * Static handlers, each taking the calling WebView first, for purchase tracking, logout, account
 * binding, closing the page and carrier, bank, card and wallet payments through an external
 * payment library. Charge results go to the tracker and to GBIAPManager. A library payment first
 * checks runtime permission on Android M and later, parking its arguments in static fields until
 * the grant arrives through permissionGrant; then the client is initialised, its result reported
 * to the page's JsCallback, and on code 200 the purchase runs by the method named in the JSON.
 * Payment results reach the callback as a code and a short title posted to the UI thread.
 */
package com.dorsator.sdk.ui.webview.jsjava;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.ClientHelper;
import com.lanrevan.pay.IPayCallback;
import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.model.GBLanreVanModel;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.pay.GBGoogleIAPManager;
import com.dorsator.sdk.pay.GBIAPManager;
import com.dorsator.sdk.tracker.GBTrackerManager;
import com.dorsator.sdk.ui.login.GBLoginManager;
import com.dorsator.sdk.ui.webview.WebViewManager;
import com.dorsator.sdk.util.log.GBLog;
import com.dorsator.sdk.util.permissions.GBPermissionUtils;

public class GBCharge {
    private static String TAG = "GBCharge";
    private static String topupResult;

    /**
     * Only records the request with the tracker; no purchase starts here.
     */
    public static void onChargeRequest(WebView view, final String gbOrderId, final String skuId, final String skuName, final String orderAmount, final String currency, final String extra) {
        GBTrackerManager.getInstance().trackIAPRequest(gbOrderId, skuId, orderAmount, currency, skuName, extra);
    }

    /**
     * Records the success, then reports it to GBIAPManager as a successful buy.
     */
    public static void onChargeSuccess(WebView view, final String gbOrderId) {
        GBTrackerManager.getInstance().trackIAPSuccess(gbOrderId);
        GBIAPManager.getInstance().buyResult(true, "purchase success");
    }

    /**
     * The failure reason goes both to the tracker and to GBIAPManager.
     */
    public static void onChargeFailed(WebView view, final String gbOrderId, final String reason) {
        GBTrackerManager.getInstance().trackIAPFailed(gbOrderId, reason);
        GBIAPManager.getInstance().buyResult(false, reason);
    }

    /**
     * Logs out only when an inner logout listener is registered; when logout reports back, that
     * listener gets true and the session is marked logged out whatever success value arrived.
     * Unlike GBFloat.afterLogout it leaves the web view open.
     */
    public static void afterLogout(WebView view){
        if(GBLoginManager.getInstance().innerLogoutOrCookieExpireListener != null){
            GBLoginManager.getInstance().logout((Activity)view.getContext(), new GBSDKListener(){
                @Override
                public void logout(boolean success) {
                    super.logout(success);

                    //内部退出登录接口
                    GBLoginManager.getInstance().innerLogoutOrCookieExpireListener.logout(true);
                    GameModel.getInstance().isLogined = false;
                }
            });
        }
    }

    public static void GoogleWallet( WebView view,final String gbOrderId , final String orderAmount, final String price){
        GBGoogleIAPManager.getInstance().buy(view,gbOrderId,orderAmount,price);
    }

    /**
     * Below Android M permissions are granted at install, so the payment starts at once; otherwise
     * the arguments are parked and resumed by mPermissionGrant once permission is granted, and the
     * dialog listener passed does nothing.
     */
    public static void callLanreVan(final WebView webView, final String json, final JsCallback jsCallback) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            GBCharge.callLanreVanGrant(webView,json,jsCallback);
        }else {
            GBCharge.mWebView = webView;
            GBCharge.mJson = json;
            GBCharge.mJsCallback = jsCallback;
            GBCharge.isRequestLanreVan = true;
            GBPermissionUtils.requestLanreVanPermissions((Activity) webView.getContext(), mPermissionGrant, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

    }

    /**
     * The single parked payment request; a second call before the grant overwrites it.
     */
    private static WebView mWebView;
    private static String mJson;
    private static JsCallback mJsCallback;

    /**
     * True while a parked request waits for its permission result.
     */
    private static boolean isRequestLanreVan = false;

    /**
     * Resumes the parked payment only for the payment permission code and only while every parked
     * value is present and the flag is set.
     */
    private static GBPermissionUtils.PermissionGrant mPermissionGrant = new GBPermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode){
                case GBPermissionUtils.CODE_LANREVAN_PERMISSION:
                    Log.i("pay permssion","sms phone state grant");
                    if(mWebView != null && mJson != null && mJsCallback != null && isRequestLanreVan){
                        GBCharge.callLanreVanGrant(mWebView,mJson,mJsCallback);
                    }
                    break;
            }
        }
    };

    /**
     * A null or empty JSON returns without touching the callback. After the client initialises its
     * code goes to the page first: "200" gives apply(200, desc) and then the purchase, while any
     * other code only reports, and the code string must be numeric for parseInt.
     */
    public static void callLanreVanGrant(final WebView webView, final String json, final JsCallback jsCallback) {
        if(json == null || json.equals("")){
            return;
        }
        Client.init((Activity) webView.getContext(), new BlueInitCallback() {
            @Override
            public void initComplete(final String loginResult, final String resultDesc) {
                TaskExecutor.scheduleTaskOnUiThread(50, new Runnable() {
                    public void run() {
                        try{
                            jsCallback.apply(Integer.parseInt(loginResult), resultDesc);
                        }catch (JsCallback.JsCallbackException e) {
                            e.printStackTrace();
                        }

                        if(loginResult.equals("200")){
                            buyWithLanreVan(webView,json,jsCallback);
                        }
                    }
                });

            }
        });
    }

    /**
     * Must be forwarded from the host activity's permission result; it is passed on only while a
     * request is parked, and the flag is cleared afterwards so later results do not resume the
     * same request.
     */
    public static void permissionGrant(Context context,int requestCode, String[] permissions,int[] grantResults){
        if(mWebView != null && mJson != null && mJsCallback != null && isRequestLanreVan){
            GBPermissionUtils.requestPermissionsResult((Activity) context,requestCode,permissions,grantResults,mPermissionGrant);
        }
        isRequestLanreVan = false;
    }

    /**
     * Parses the JSON into a model and calls the payment method it names; a method outside the
     * five cases starts nothing and never invokes jsCallback.
     */
    public static void buyWithLanreVan(final WebView webView, final String json, final JsCallback jsCallback){
        GBLog.i("json = ",json);
        final GBLanreVanModel model = new GBLanreVanModel(json);
        LanreVan instance = LanreVan.getInstance();
        // Stays 0 and is passed to both SMS methods.
        int priceCents = 0;
        IPayCallback callback = new IPayCallback() {
            @Override
            public void onFinished(final BlueMessage msg) {
                final String finalTitle;

                // Code to title: 200 Success, 201 more steps needed, 603 user cancel, any other
                // code Fail; the raw code goes to the page along with the title.
                if (msg.getCode()==200){
                    finalTitle= "Success";
                } else if (msg.getCode()==201){
                    finalTitle="Request success, but need to complete the remaining steps.";
                } else if (msg.getCode()==603){
                    finalTitle="User cancel";
                }else {
                    finalTitle= "Fail";
                }

                // Posted with a delay of 50 so the page callback runs on the UI thread.
                TaskExecutor.scheduleTaskOnUiThread(50, new Runnable() {
                    public void run() {
                        try{
                            jsCallback.apply(msg.getCode(), finalTitle);
                        }catch (JsCallback.JsCallbackException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Supplies the transaction id for this purchase.
            @Override
            public String onPrepared() {
                return ClientHelper.generateTid();
            }
        };
        switch (model.method) {
            case "payBySMS":
                instance.payBySMS((Activity)webView.getContext(), model.transactionId, model.currency, model.price, priceCents, model.propsName, true, callback);
                break;
            case "payBySMSV2":
                instance.payBySMSV2((Activity)webView.getContext(), model.transactionId, model.currency, model.price, priceCents, model.propsName, "", true, callback);
                break;
            case "payByBank":
                instance.payByBank((Activity)webView.getContext(), model.transactionId, model.currency, model.price, model.propsName, model.publisher, true, callback);
                break;
            case "payByCashcard":
                // The card screen's orientation is set from the game's before it opens.
                LanreVan.setLandscape(GameModel.getInstance().isLandscape());
                instance.payByCashcard((Activity)webView.getContext(), model.customId, model.transactionId, model.propsName, model.publisher, model.cardNo, model.serialNo, callback);
                break;
            case "payByWallet":
                instance.payByWallet((Activity)webView.getContext(), model.customId, model.transactionId, model.currency, model.price, model.propsName, model.publisher, model.scheme, true, callback);
                break;
        }
    }

    public static void wxPay(WebView webView, String jsonString, String callback) {
        GBLog.i(TAG,"jsonString = " + jsonString);
        GBLog.i(TAG,"callback = " + callback);
    }

    /**
     * Closes the page held by the shared WebViewManager; the passed view is not used.
     */
    public static void closeWindow(WebView wv) {
        GBLog.i(TAG, "关闭WebView窗口");
        WebViewManager.getInstance().closeWebView();
    }

    public static void setTopupResult(WebView wv, String result){
        topupResult = result;
        GBLog.i(TAG, "setTopupResult = " + result);
    }

    /**
     * Writes the same field as setTopupResult, so whichever runs last is kept.
     */
    public static void pruchaseResult(WebView wv, String result){
        topupResult = result;
        GBLog.i(TAG, "setTopupResult = " + result);
    }

    public static void tokenExpire(WebView wv){ }

    /**
     * Starts account binding with no result listener.
     */
    public static void webBinding(WebView wv) { GBLoginManager.getInstance().callBind((Activity) wv.getContext(), null); }

    // 隐藏充值中心接口
    public static void setHidePayPage(WebView wv, boolean hide) {

    }
}
