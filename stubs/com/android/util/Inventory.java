/*
 * Stand-in for the in-app billing helper class Inventory: the stand-in's inventories are empty
 * (unpaid). Only a test's own addPurchase call can put a purchase in one; nothing else calls it.
 */
package com.android.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    /** No product details are known to the stand-in. */
    public SkuDetails getSkuDetails(String sku) {
        // Always null here, whereas the library returns the details its query loaded.
        return null;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /** For tests only. */
    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
