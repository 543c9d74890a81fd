/*
 * Opens the SDK's web pay page for one product and relays the outcome to the caller's listener,
 * one purchase at a time. buy stores the activity and listener and builds query parameters from
 * user id, server id, product id, a quantity of 1 and the pass-through callback. It then loads the
 * page in a WebView bound to GBCharge. A message from the page counts as a cancel, while buyResult
 * carries the real outcome; either calls the listener once and clears the busy flag.
 */
package com.dorsator.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.http.HttpURL;
import com.dorsator.sdk.http.URLConnectionHelper;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.tracker.GBTrackerManager;
import com.dorsator.sdk.ui.webview.WebViewManager;
import com.dorsator.sdk.ui.webview.jsjava.GBCharge;
import com.dorsator.sdk.util.alert.GBToast;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;
import com.dorsator.sdk.util.log.GBLog;

import java.util.HashMap;
import java.util.Map;

public class GBIAPManager {

    private static String TAG = "GBIAPManager";
    /**
     * 单例
     */
    private static GBIAPManager mInstance;
    /**
     * 上下文
     */
    private Activity mContext;
    private GBSDKListener mGBsdkListener;
    /**
     * True from the page load until buyResult or a cancel; while set, further buy calls return at
     * once.
     */
    private boolean isBuying;

    /**
     * 获得单例
     */
    public synchronized static GBIAPManager getInstance() {
        if (mInstance == null) {
            mInstance = new GBIAPManager();
        }
        return mInstance;
    }

    public void buy(Activity activity, String productId, String callback, GBSDKListener gbsdkListener) {
        mContext = activity;
        mGBsdkListener = gbsdkListener;
        buy(productId,callback);
    }

    private void buy(final String productId, final String callback) {
        if (isBuying) {
            return;
        }
        if (GameModel.getInstance().configModel.hidePayPage) {
            GBDialogLoading.showWaitDialog(mContext);
        }
        Map<String, String> map = new HashMap<>();
        // Missing user info or server id returns before isBuying is set, so a later call can try
        // again; the listener is not called.
        if (GameModel.getInstance().userModel == null) {
            GBLog.i("GBSDK", "用户信息为空了");
            return;
        }
        map.put("uid", GameModel.getInstance().userModel.uid);
        if (GameModel.getInstance().serverId == null) {
            Log.e("GBSDK", "serverId is null,区服id为空，请先调用\"GBSDK.getInstance().serverInfo(playMap);\"具体请查看文档和demo");
            if (GameModel.getInstance().isLog || GameModel.getInstance().isDebug) {
                GBToast.showToast(mContext, "serverId is null,区服id为空，请先调用\"GBSDK.getInstance().serverInfo(playMap);\"具体请查看文档和demo");
            }
            return;
        }
        map.put("serverId", GameModel.getInstance().serverId);
        map.put("productId", productId);
        // Quantity is always 1, and callback is passed through to the page unchanged.
        map.put("quantity", "1");
        /* 透传参数 */
        map.put("callback", callback);

        String urlParam = URLConnectionHelper.makeUrlParam(map);

        String waitPayUrl = HttpURL.URLString(GameModel.getInstance().isDebug, HttpURL.URL_GB_SDK_PAY_PAGE);


        String url = URLConnectionHelper.url(waitPayUrl, urlParam);
        WebViewManager.getInstance().loadWithUrl(mContext, url, "GBSDK", GBCharge.class, new GBSDKListener() {
            @Override
            public void message(boolean result) {
                // Any message from the page, whatever its result, is handled as a user cancel.
                super.message(result);
                userCancelResult();
            }
        });
        GBTrackerManager.getInstance().trackIAPClick(productId);
        // Set only after the page load and click tracking have been started.
        isBuying = true;

    }

    /**
     * 用户取消支付时的回调
     */
    private void userCancelResult() {
        // The listener is cleared after one call, so a later result for the same purchase is not
        // delivered.
        if (mGBsdkListener != null) {
            mGBsdkListener.purchase(false, "User Cancel");
            mGBsdkListener = null;
        }
        isBuying = false;
    }

    public void buyResult(boolean status, String data) {
        if (mGBsdkListener != null) {
            mGBsdkListener.purchase(status, data);
            mGBsdkListener = null;
        }
        isBuying = false;
    }

    /**
     * Only logs the request code and data; no billing result is handled here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "requestCode =" + requestCode);
        Log.d(TAG, "data =" + data);
    }
}
