// Plain stand-in for Google Play's billing service (the service behind IInAppBillingService):
// billing is supported, nothing is owned, and every buy ends unpaid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves the billing binder from the owned list, which the buy, purchase and consume calls read
 * and change.
 */
public class StubBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Owned purchases, each {sku, purchase data, signature, purchase token}; empty unless a test adds some.
     */
    protected final List<String[]> owned = new ArrayList<>();
    /**
     * Tokens of the consumed purchases.
     */
    protected final List<String> consumed = new ArrayList<>();

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only the inapp type is supported here. Google Play also answers RESULT_OK for subs,
            // but this stub reports subs as unavailable.
            return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            for (String[] purchase : owned) {
                if (purchase[0].equals(sku)) {
                    bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                    return bundle;
                }
            }
            // The purchase screen; whatever happens on it, it answers with unpaidResult().
            Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(StubBillingService.this, 0, screen, PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            // Type and continuationToken are ignored and no INAPP_CONTINUATION_TOKEN is set, so
            // all owned purchases come back in one page whatever the type. Google Play pages long
            // lists with that token and lists subscriptions separately.
            for (String[] purchase : owned) {
                skus.add(purchase[0]);
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
                if (it.next()[3].equals(purchaseToken)) {
                    it.remove();
                    consumed.add(purchaseToken);
                    return RESULT_OK;
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The result data the purchase screen answers, with Activity.RESULT_CANCELED: the buy ends unpaid.
     */
    public static Intent unpaidResult() {
        return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
    }
}
