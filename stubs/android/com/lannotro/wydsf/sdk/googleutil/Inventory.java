package com.lannotro.wydsf.sdk.googleutil;

/*
 * Stand-in for the Google Play billing helper's Inventory, not the real one: the purchases the
 * device owns (bought and not consumed), by sku.
 */

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchaseMap;

    Inventory(Map<String, Purchase> purchases) {
        mPurchaseMap = new HashMap<String, Purchase>(purchases);
    }

    /** The owned purchase of this sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
