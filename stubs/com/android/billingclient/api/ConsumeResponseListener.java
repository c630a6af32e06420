// Stand-in for Google Play Billing (plain stand-in: answers unpaid; only a test's own call to StoreStandIn makes a purchase go through).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
