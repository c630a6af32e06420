// Stand-in for Google Play Billing (plain stand-in: answers unpaid; only a test's own call to StoreStandIn makes a purchase go through).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only sku, type, price, title and description; the public class also exposes price in
 * micros, currency code and subscription details.
 */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        parsedJson = new JSONObject(jsonSkuDetails);
        if (getSku().isEmpty()) throw new IllegalArgumentException("SKU cannot be empty.");
        if (getType().isEmpty()) throw new IllegalArgumentException("SkuType cannot be empty.");
    }

    public String getOriginalJson() { return originalJson; }
    public String getSku() { return parsedJson.optString("productId"); }
    public String getType() { return parsedJson.optString("type"); }
    public String getPrice() { return parsedJson.optString("price"); }
    public String getTitle() { return parsedJson.optString("title"); }
    public String getDescription() { return parsedJson.optString("description"); }

    @Override
    public boolean equals(Object o) {
        return o instanceof SkuDetails && originalJson.equals(((SkuDetails) o).originalJson);
    }

    @Override
    public int hashCode() { return originalJson.hashCode(); }

    @Override
    public String toString() { return "SkuDetails: " + originalJson; }
}
