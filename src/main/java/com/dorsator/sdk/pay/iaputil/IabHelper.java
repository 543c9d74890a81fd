/*
 * Binds the Google Play billing service, then lists, buys and consumes in-app items through it.
 * Each purchase the service returns has its signature checked against the RSA public key given to
 * the constructor. startSetup must run first, because it fills mService once the connection
 * arrives. queryInventoryAsync and consumeAsync work on a new thread and post their results to the
 * main looper, while launchPurchaseFlow opens the purchase screen and gets its answer later
 * through handleActivityResult. A single flag guarded by mAsyncLock lets only one of these
 * operations run at a time, and dispose refuses to unbind while that flag is set.
 */
package com.dorsator.sdk.pay.iaputil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play 应用内购买 (In-app Billing v3)：绑定服务、查询、购买、消耗，每个购买都用公钥校验签名
 * 异步操作在子线程执行，结果在 UI 线程回调；同一时间只能有一个异步操作
 */
public class IabHelper {
    /**
     * Response codes as the service returns them; isSuccess in IabResult treats only 0 as success.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // 本地错误
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Setup, listing and buying all pass version 3 and the "inapp" type, so only one-time in-app
     * items are handled here.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Keys of the Bundle and Intent extras in the service's replies.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Application context, so the helper holds no Activity; it is used for binding and for the
     * package name sent with every call.
     */
    private Context mContext;
    /**
     * Base64 text of an X.509-encoded RSA public key, decoded again on each verification; if it is
     * empty, every verification fails.
     */
    private String mSignatureBase64;
    /**
     * Main-looper handler through which the worker threads deliver their listener calls on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected and again after a disconnect or dispose; the async methods
     * copy it into a local before starting their thread.
     */
    private IInAppBillingService mService;
    /**
     * Connection of the latest startSetup; onServiceConnected compares itself against it and does
     * nothing once dispose or a newer setup has replaced it.
     */
    private ServiceConnection mServiceConn;

    /**
     * Guards mAsyncInProgress and mAsyncOperation, which are set and cleared from both the
     * caller's thread and worker threads; the operation name is used only in exception messages.
     */
    private final Object mAsyncLock = new Object();
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    /**
     * Describe the purchase in flight: handleActivityResult answers only while the listener is set
     * and the request code matches, and clears the listener so that a repeated result is ignored.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Thrown by flagStartAsync and dispose while another operation holds the flag.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Called from onServiceConnected, or synchronously inside startSetup when binding fails.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * On failure the inventory still holds the purchases verified before the failing one.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * purchase is null when the flow could not start, was not completed or returned no data, but
     * it is non-null when only the signature check failed.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Unlike the other listeners, this one takes the purchase first and the result second.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * 绑定 Google Play 的支付服务，回调是否支持应用内购买
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Each call creates a new connection and replaces any earlier one, so a late
        // onServiceConnected for the earlier connection returns at once.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only drops the service; no listener is called, and operations started afterwards
                // capture null.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // 已 dispose
                if (mServiceConn != this) {
                    return;
                }
                // asInterface turns the binder into the service interface; a null result is
                // reported as billing unavailable.
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        // Any non-zero code is passed through as the failure code, for example 3
                        // for billing unavailable, together with the "not supported" message.
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        result = response == BILLING_RESPONSE_RESULT_OK ? new IabResult(response, "Setup successful.")
                                : new IabResult(response, "Billing v3 not supported for in-app purchases.");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                // mService stays set even when setup reports a failure.
                listener.onIabSetupFinished(result);
            }
        };
        // setPackage makes the intent explicit, which bindService needs for service intents.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false, the failure is reported at once and no connection
        // callback follows.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * 解绑服务
     */
    public void dispose() throws IabAsyncInProgressException {
        // The check runs under the lock; when it throws, the binding is left intact.
        synchronized (mAsyncLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
            }
        }
        // Nulling the connection also makes any later onServiceConnected for it ignore itself.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        // With the listener cleared, a later handleActivityResult returns false.
        mPurchaseListener = null;
    }

    /**
     * 查询已拥有的购买
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The flag is taken on the caller's thread, so a second operation started at the same time
        // throws synchronously here.
        flagStartAsync("refresh inventory");
        // The service is captured now, so a dispose made after this point does not change the
        // reference the thread uses.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // The flag is released before the result is posted, so the listener may start the
                // next operation.
                flagEndAsync();
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through getPurchases by continuation token, adding verified purchases to inventory. A
     * page that does not answer OK, has a missing list or has lists of unequal length ends the
     * query. The first bad signature also ends it. For example, with pages of 3 and 2 purchases
     * where the second page's first signature fails, the inventory keeps 3. A JSONException from a
     * malformed entry propagates to the caller.
     */
    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException, JSONException {
        // A null token asks for the first page.
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signature are paired by index, so the two lists must have the same length.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                // The Purchase is built before verification so that its sku can name the failing
                // item in the message.
                Purchase purchase = new Purchase(dataList.get(i), signatureList.get(i));
                if (!verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                }
                // Keyed by sku, so a later purchase with the same sku replaces an earlier one.
                inventory.addPurchase(purchase);
            }
            // An absent or empty token ends the loop after this page.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
    }

    /**
     * 发起购买；结果经 Activity 的 onActivityResult 交给 handleActivityResult
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // On success the flag stays held until handleActivityResult releases it; every failure
        // path below releases it itself.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // extraData is sent as the developer payload and comes back in the purchase JSON.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // The request code and listener are stored before the screen starts, so that the
                // result can be matched to them.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The screen starts with an empty fill-in intent and no flags; its result arrives
                // in the Activity's onActivityResult.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item " + sku);
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
        }
        // Failures are reported synchronously on the caller's thread, with a null purchase.
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * 处理购买页面的结果；requestCode 是本次购买的则返回 true
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code return false and leave the flag untouched.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared, and the flag released, before the listener runs, so
        // it can start another operation and a duplicate result returns false.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        // A null intent or a missing code counts as OK, so a cancelled screen without extras is
        // judged by resultCode alone.
        int responseCode = getResponseCode(data == null ? null : data.getExtras());
        IabResult result;
        Purchase purchase = null;
        if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
            // Example: RESULT_CANCELED with no code gives USER_CANCELED (1), while RESULT_OK with
            // code 3 reports 3.
            result = new IabResult(responseCode == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : responseCode,
                    "Purchase not completed (result code " + resultCode + ").");
        } else {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            try {
                // With no purchase data, the result is BAD_RESPONSE and the purchase stays null.
                if (purchaseData == null) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchase data.");
                } else {
                    // Built before verification, so the listener gets the purchase even when its
                    // signature fails; a null signature fails verification.
                    purchase = new Purchase(purchaseData, dataSignature);
                    result = verifyPurchase(purchaseData, dataSignature) ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                            : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                }
            } catch (JSONException e) {
                // purchase stays null when its JSON cannot be parsed.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * 消耗一个购买
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // Same flag and thread pattern as queryInventoryAsync.
        flagStartAsync("consume");
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Consumes by purchase token, which is empty when the JSON had no
                    // purchaseToken.
                    int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = response == BILLING_RESPONSE_RESULT_OK ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                            : new IabResult(response, "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
                }
                flagEndAsync();
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * 用公钥 (X.509, RSA) 校验购买数据的 SHA1withRSA 签名
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty data string, signature or key gives false without throwing, for example when
        // the purchase screen returned no signature.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
            return false;
        }
        try {
            // The key is decoded and parsed on every call; bad Base64 throws
            // IllegalArgumentException, which is caught below.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the JSON exactly as received, which is why Purchase keeps the
            // original string.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A missing bundle or key reads as OK; any Number is read as its int value, for example a Long
     * 0 gives 0; any other type gives BAD_RESPONSE.
     */
    private int getResponseCode(Bundle bundle) {
        Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /**
     * When the flag is held, the exception names both operations; otherwise the flag is taken
     * together with this operation's name.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (mAsyncLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
        }
    }

    /**
     * Clears the flag unconditionally, whichever operation set it.
     */
    private void flagEndAsync() {
        synchronized (mAsyncLock) {
            mAsyncOperation = "";
            mAsyncInProgress = false;
        }
    }
}
