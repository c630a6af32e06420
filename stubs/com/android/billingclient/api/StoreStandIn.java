// Stand-in for Google Play Billing: test hook for the store behind the stand-in BillingClient.
// Only a test's own call may use it; without it the store offers nothing and nothing is ever paid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreStandIn {
    private static final Map<String, SkuDetails> offers = new LinkedHashMap<>();
    private static final Set<String> paidTokens = new HashSet<>();
    private static boolean payNext;

    private StoreStandIn() {}

    /** The store then offers this product (replacing an earlier offer of the same type and sku). */
    public static synchronized void offer(String skuType, String sku, String title, String description, String price) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku).put("type", skuType)
                    .put("title", title).put("description", description).put("price", price);
            offers.put(skuType + "\n" + sku, new SkuDetails(json.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next launchBillingFlow goes through and is delivered as paid. */
    public static synchronized void payNextPurchase() { payNext = true; }

    /** True only for tokens this store recorded as paid. */
    public static synchronized boolean isPaid(String purchaseToken) {
        return purchaseToken != null && paidTokens.contains(purchaseToken);
    }

    /** No products, nothing paid, no pending payment. */
    public static synchronized void reset() {
        offers.clear();
        paidTokens.clear();
        payNext = false;
    }

    static synchronized ArrayList<SkuDetails> offered(String skuType, List<String> skus) {
        ArrayList<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : offers.values()) {
            if (d.getType().equals(skuType) && skus != null && skus.contains(d.getSku())) found.add(d);
        }
        return found;
    }

    /** Null (not bought) unless a test armed payNextPurchase(); then a fresh paid purchase for the sku. */
    static synchronized Purchase takePaidPurchase(String packageName, SkuDetails sku) {
        if (!payNext) return null;
        payNext = false;
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.standin-" + token.substring(0, 8))
                    .put("packageName", packageName)
                    .put("productId", sku.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            paidTokens.add(token);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
