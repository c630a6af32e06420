// Stand-in for Google Play Billing (plain stand-in: answers unpaid; only a test's own call to StoreStandIn makes a purchase go through).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
