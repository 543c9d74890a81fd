/*
 * Purchases keyed by sku and filled only from within the package; an unknown sku gives null, and a
 * repeated sku keeps the last purchase.
 */
package com.dorsator.sdk.pay.iaputil;

import java.util.HashMap;
import java.util.Map;

/**
 * 已拥有的购买，按 sku 查
 */
public class Inventory {
    private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
