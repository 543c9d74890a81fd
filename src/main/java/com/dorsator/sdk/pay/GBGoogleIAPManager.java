/*
 * Runs Google Play in-app billing for purchases started from a WebView page. buy(webview, ...)
 * stores the sku, payload and finish script, and googleIAPInit builds a new IabHelper. The
 * helper's setup callback queries inventory, and the inventory listener reports every owned
 * configured product and then launches the purchase flow. Each result goes to receipt, which posts
 * status, purchase JSON and signature to the server. A server reply of "-2" consumes the stored
 * purchase whose payload matches the topup id, a successful consume is reported as "1", and a "1"
 * reply runs the page's finish script.
 */
package com.dorsator.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorsator.sdk.GBSDKConstant;
import com.dorsator.sdk.GBSDKListener;
import com.dorsator.sdk.http.request.pay.GBHttpReceiptRequest;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.pay.iaputil.IabHelper;
import com.dorsator.sdk.pay.iaputil.IabResult;
import com.dorsator.sdk.pay.iaputil.Inventory;
import com.dorsator.sdk.pay.iaputil.Purchase;
import com.dorsator.sdk.util.dialogloading.GBDialogLoading;
import com.dorsator.sdk.util.log.GBLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * 使用说明 必须在主Activity的 onActivityResult中调用
 * GBSDK.getInstance().onActivityResult(requestCode, resultCode, data);
 */

public class GBGoogleIAPManager {
    private static String TAG = "GBGoogleIAPManager";

    /**
     * These strings are sent to the server as "status", and the server's reply uses the same
     * values: "-2" there asks for the matching purchase to be consumed, "1" ends the flow.
     */
    private static final String RECEIPT_STATUS_PURCHASE_SUCCESS = "-2";
    private static final String RECEIPT_STATUS_CONSUME_FAILED = "-1";//表示消耗失败
    private static final String RECEIPT_STATUS_PURCHASE_FAILED = "0";//表示购买失败
    private static final String RECEIPT_STATUS_SUCCESS = "1";//表示购买成功
    private static final String RECEIPT_STATUS_REISSUE = "2"; //2:表示重新发货

    /**
     * Set only when a purchase fails with response 7; the next inventory callback then reports
     * owned products without launching a new purchase, and resets it.
     */
    private boolean mIsReissue = false;
    /**
     * 单例
     */
    private static GBGoogleIAPManager mInstance;
    /**
     * 上下文
     */
    private Activity mContext;
    private GBSDKListener mGBsdkListener;

    /**
     * 查询购买结果
     */
    public IabHelper mHelper;

    private WebView mWebView;
    /**
     * Product id of the current purchase; the inventory listener launches the flow for it, and the
     * purchase listener compares the returned sku against it.
     */
    private String mSku;
    /**
     * Developer payload passed to launchPurchaseFlow and later required to equal the returned
     * purchase's payload.
     */
    private String mExtraData;
    /**
     * JavaScript run in mWebView by onBuyFinish; null or empty skips the call.
     */
    private String mOnBuyFinishJS;
    /**
     * 设备支持Google支付，默认不支持
     */
    private boolean isSupportGoogleBilling;

    /**
     * 获得单例
     */
    public synchronized static GBGoogleIAPManager getInstance() {
        // Lazy creation under the class lock, so concurrent callers share one instance.
        if (mInstance == null) {
            mInstance = new GBGoogleIAPManager();
        }
        return mInstance;
    }

    //------------------google 购买------------返回
    /**
     * 当购买完成的时候调用
     */
    private IabHelper.OnIabPurchaseFinishedListener mOnIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) {
                GBLog.i(TAG, "mHelper is null.");
                return;
            }
            // 购买失败
            if (result.isFailure()) {
                // The page's finish script runs at once on any failure, before the reissue query
                // below is started.
                onBuyFinish();
                // A failure with response 7 also sets the reissue flag and re-queries inventory;
                // the inventory listener then reports each owned product without buying again.
                if (result.getResponse() == 7) {
                    mIsReissue = true;
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
                GBLog.i(TAG, "购买失败");
                GBLog.i(TAG, "购买失败 result.getResponse = " + result.getResponse());
                GBLog.i(TAG, "购买失败 result.toString = " + result.toString());
                return;
            }
            // On a payload mismatch nothing is reported to the server and the finish script is not
            // run.
            if (!verifyDeveloperPayload(purchase)) {
                GBLog.i(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }
            // 购买成功
            if (purchase.getSku().equals(mSku)) {
                GBLog.i(TAG, "Purchase successful.");
                receipt(RECEIPT_STATUS_PURCHASE_SUCCESS, purchase, result.getResponse() + ":" + result.getMessage());
            } else {
                GBLog.i(TAG, "Purchase sku is not equals.");
                receipt(RECEIPT_STATUS_PURCHASE_FAILED, null, "Purchase sku is not equals.");
            }
        }
    };

    /**
     * 消耗结果回调
     */
    IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            GBLog.i(TAG, "消耗回调 result message: " + result.getMessage());
            if (mHelper == null) {
                receipt(RECEIPT_STATUS_CONSUME_FAILED, purchase, result.getResponse() + ":" + "mHelper is null.");
                return;
            }
            if (result.isSuccess()) {
                // receipt appends this purchase to purchaseArrayList again before posting, and the
                // loop below then removes every entry with the same payload (ignoring case), that
                // new entry included.
                receipt(RECEIPT_STATUS_SUCCESS, purchase, result.getResponse() + ":" + result.getMessage());
                /**
                 * 消耗成功之后移除消耗列表里面的消耗内容
                 */
                for (Iterator<Purchase> it = purchaseArrayList.iterator(); it.hasNext(); ) {
                    if (it.next().getDeveloperPayload().equalsIgnoreCase(purchase.getDeveloperPayload())) {
                        it.remove();
                    }
                }
            } else {
                GBLog.i(TAG, "Error while consuming: " + result);
            }
        }
    };

    /**
     * 消耗购买
     */
    private void completeConsume(final Purchase purchase, final IabHelper.OnConsumeFinishedListener onConsumeFinishedListener) {
        try {
            // mHelper must be non-null here. If another async operation is running, the consume
            // is tried again a second later, while the purchase still waits in purchaseArrayList.
            mHelper.consumeAsync(purchase, onConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Retries stop once dispose has cleared mHelper or a successful consume has
                    // removed the purchase from the list.
                    if (mHelper != null && purchaseArrayList.contains(purchase)) {
                        completeConsume(purchase, onConsumeFinishedListener);
                    }
                }
            }, 1000);
        }
    }

    /**
     * 查询购买
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                // A failed query shows a toast but still falls through to the purchase step below.
                Toast.makeText(mContext, "error", Toast.LENGTH_LONG).show();
            } else {
                // Only product ids listed in the config are checked; each owned one is reported as
                // "-2" so the server's reply can trigger its consume.
                for (String productId : GameModel.getInstance().configModel.productList) {
                    Purchase purchase = inventory.getPurchase(productId);
                    if (purchase != null) {
                        GBLog.i(TAG, "需要处理的productId = " + productId);
                        receipt(RECEIPT_STATUS_PURCHASE_SUCCESS, purchase, result.getResponse() + ":" + result.getMessage());
                    }
                }
            }

            // This is the step that starts a purchase after setup: init, then setup, then
            // inventory report, then buy. A reissue query (the product was already owned) only
            // reports, or buying the owned product would fail the same way again.
            if (mIsReissue) {
                mIsReissue = false;
            } else if (mSku != null) {
                buy(mSku, mExtraData);
            }
        }
    };

    /**
     * 通知服务器，结果回调
     */
    private void receipt(final String receiptStatus, Purchase purchase, String message) {
        /*收据信息*/
        final TreeMap<String, String> map = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return (lhs.compareTo(rhs));
            }
        });
        // Empty strings are sent when there is no purchase, as in the sku-mismatch report.
        String purchaseData = "";
        String purchaseSign = "";
        if (purchase != null) {
            purchaseData = purchase.getOriginalJson();
            purchaseSign = purchase.getSignature();
            // Every reported purchase stays in the list until a consume succeeds, so the server
            // reply can find it by its developer payload.
            purchaseArrayList.add(purchase);
        }

        map.put("status", receiptStatus);
        map.put("purchaseData", purchaseData);
        map.put("purchaseSign", purchaseSign);
        map.put("message", message);
        new GBHttpReceiptRequest().request(map, new GBSDKListener() {
            @Override
            public void purchase(boolean success, String message, final String topupId, final String receiptStatus) {
                super.purchase(success, message, topupId, receiptStatus);
                // The reply is handled on the activity's UI thread, where the consume call and the
                // WebView script are started.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reply "-2" consumes each pending purchase whose payload equals topupId
                        // ignoring case; several matching entries each start a consume.
                        if (receiptStatus != null && receiptStatus.equalsIgnoreCase(RECEIPT_STATUS_PURCHASE_SUCCESS)) {
                            for (final Purchase purchase : purchaseArrayList) {
                                Log.i(TAG, "getDeveloperPayload =" + purchase.getDeveloperPayload());
                                if (purchase.getDeveloperPayload().equalsIgnoreCase(topupId)) {
                                    Log.i(TAG, "topupId = " + topupId);
                                    //3. 明确购买 -2 的结果后, 进行消耗
                                    completeConsume(purchase, mOnConsumeFinishedListener);
                                }
                            }
                        } else if (receiptStatus != null && receiptStatus.equalsIgnoreCase(RECEIPT_STATUS_SUCCESS)) {
                            // Any other reply status, null included, does nothing.
                            onBuyFinish();
                        }
                    }
                });
            }
        });
    }

    /**
     * 校验developer的签名
     */
    private boolean verifyDeveloperPayload(Purchase purchase) {
        if (purchase == null) {
            return false;
        }
        String payload = purchase.getDeveloperPayload();
        String expected = mExtraData == null ? "" : mExtraData;
        // A null expected or returned payload counts as empty, so null and empty compare equal.
        return expected.equals(payload == null ? "" : payload);
    }

    /**
     * 已上报、等待消耗的购买列表
     */
    private ArrayList<Purchase> purchaseArrayList;

    /**
     * 回调调用
     */
    private void onBuyFinish() {
        GBLog.i(TAG, "onBuyFinish =" + mOnBuyFinishJS);
        // mWebView is set together with mOnBuyFinishJS in buy(WebView, ...), so a non-empty script
        // always has a view to run in.
        if (mOnBuyFinishJS != null && !mOnBuyFinishJS.equals("")) {
            mWebView.loadUrl("javascript:" + mOnBuyFinishJS);
        }
    }

    /**
     * Package-private; callers get the shared instance through getInstance.
     */
    GBGoogleIAPManager() {
        purchaseArrayList = new ArrayList<>();
    }

    /**
     * 购买入口
     *
     * @param webview
     * @param sku
     * @param extraData
     * @param onBuy
     */
    public void buy(WebView webview, String sku, String extraData, String onBuy) {
        // Nothing is bought here: googleIAPInit rebuilds the helper, and the inventory callback
        // after setup calls buy(sku, extraData).
        mSku = sku;
        mExtraData = extraData;
        mWebView = webview;
        mOnBuyFinishJS = onBuy;
        // The WebView's context must be an Activity, or the cast throws ClassCastException.
        Activity parentActivity = (Activity) webview.getContext();
        googleIAPInit(parentActivity);
    }

    /**
     * 购买引入
     *
     * @param sku
     * @param extraData
     */
    public void buy(String sku, String extraData) {
        // With the pay page hidden, the loading dialog opened by GBIAPManager is closed once the
        // purchase step is reached.
        if (GameModel.getInstance().configModel.hidePayPage) {
            GBDialogLoading.closeDialog();
        }

        GBLog.i(TAG, "Problem setting up In-app Billing: " + sku);
        // Only a successful setup sets this flag; without it nothing is launched, and the log only
        // tells a missing key apart from unsupported billing.
        if (isSupportGoogleBilling == false) {
            String base64 = GameModel.getInstance().configModel.googleBase64;
            if (base64 == null || base64.isEmpty()) {
                Log.i(TAG, "没有base64的数值");
            } else {
                Log.i(TAG, "设备不支持（Goolge Play）billing支付功能,或者账号不在测试列表里面");
            }

        } else {
            try {
                // The result comes back through onActivityResult below, which hands it to the
                // helper and so to mOnIabPurchaseFinishedListener.
                mHelper.launchPurchaseFlow(mContext, sku, GBSDKConstant.GOOGLE_IAP_REQUEST_CODE, mOnIabPurchaseFinishedListener, extraData);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 销毁 google IAP
     */
    public void dispose() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when dispose throws, so listeners that test mHelper stop working and the
        // next purchase needs googleIAPInit again.
        mHelper = null;
    }


    /**
     * 初始化 google IAP
     */
    public void googleIAPInit(Activity context) {
        // Each init drops the previous helper, so every purchase runs on a newly set-up helper.
        dispose();
        mContext = context;
        String base64 = GameModel.getInstance().configModel.googleBase64;
        // Only a null key skips setup; an empty string is passed on to IabHelper.
        if (base64 == null) {
            GBLog.i(TAG, "Google Play的Base64为空");
        } else {
            // Create the helper, passing it our context and the public key to verify signatures with
            GBLog.i(TAG, "Creating IAB helper.");
            mHelper = new IabHelper(mContext, base64);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            GBLog.i(TAG, "Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    GBLog.i(TAG, "Setup finished.");
                    GBLog.i(TAG, "Setup finished. result message = " + result.getMessage());
                    if (!result.isSuccess()) {
                        Log.i(TAG, "设备不支持（Goolge Play）billing支付功能,或者账号不在测试列表里面");
                        return;
                    }
                    // Set before the query so that buy(sku, extraData), called from the inventory
                    // callback, can launch.
                    isSupportGoogleBilling = true;
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    if (mHelper != null) {
                        GBLog.d(TAG, "Setup successful. Querying inventory.");
                        try {
                            // The inventory callback both reports leftover owned products and,
                            // unless reissuing, starts the purchase of mSku.
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only GOOGLE_IAP_REQUEST_CODE is forwarded. Results for other requests are ignored here.
        if (requestCode == GBSDKConstant.GOOGLE_IAP_REQUEST_CODE && mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 当 Activity 被销毁是执行
     */
    public void onDestroy() {
        GBLog.d(TAG, "Destroying helper.");
        // Releases the helper; a later buy sets it up again through googleIAPInit.
        dispose();
    }

}
