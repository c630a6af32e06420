// Stand-in for Google Play Billing (plain stand-in: answers unpaid; only a test's own call to StoreStandIn makes a purchase go through).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

/**
 * Reaches no Google Play service and posts every answer to the main looper; a connection comes up
 * on a later main-thread turn, and onBillingServiceDisconnected is never called, unlike the real
 * client.
 */
public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2, CLOSED = 3;
    private static final String NOT_CONNECTED = "Service not connected. Please start a connection before using this method.";

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int state = DISCONNECTED;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases() { pendingPurchasesEnabled = true; return this; }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchasesEnabled) throw new IllegalArgumentException(
                    "Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() { return state == CONNECTED; }

    public void startConnection(BillingClientStateListener listener) {
        if (isReady()) {
            post(() -> listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, "")));
        } else if (state == CONNECTING) {
            post(() -> listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.DEVELOPER_ERROR,
                    "Client is already in the process of connecting to billing service.")));
        } else if (state == CLOSED) {
            post(() -> listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.DEVELOPER_ERROR,
                    "Client was already closed and can't be reused. Please create another instance.")));
        } else {
            state = CONNECTING;
            post(() -> {
                if (state != CONNECTING) return; // ended before the connection came up
                state = CONNECTED;
                listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
            });
        }
    }

    public void endConnection() { state = CLOSED; }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, NOT_CONNECTED), null);
        if (skuType == null || skuType.isEmpty())
            return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be empty."), null);
        // When connected, the result is always an empty purchase list, whereas the real client
        // returns the purchases the user owns.
        return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.OK, ""), new ArrayList<>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, NOT_CONNECTED), null));
            return;
        }
        // Only products a test registered through StoreStandIn.offer are found, not the Play
        // catalogue.
        ArrayList<SkuDetails> found = StoreStandIn.offered(params.getSkuType(), params.getSkusList());
        post(() -> listener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            BillingResult r = BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, NOT_CONNECTED);
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(r, null));
            return r;
        }
        // No purchase screen opens; unless a test armed StoreStandIn.payNextPurchase, the listener
        // gets USER_CANCELED.
        Purchase purchase = StoreStandIn.takePaidPurchase(context.getPackageName(), params.getSkuDetails());
        if (purchase != null) {
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK, ""), list));
        } else {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    BillingResult.of(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null));
        }
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        // Answers OK whenever connected, whatever the token, where the real client asks Google
        // Play about that purchase.
        BillingResult r = isReady() ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, NOT_CONNECTED);
        post(() -> listener.onConsumeResponse(r, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Same as consumeAsync: OK whenever connected.
        BillingResult r = isReady() ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, NOT_CONNECTED);
        post(() -> listener.onAcknowledgePurchaseResponse(r));
    }

    // Like the real library, results come back on the UI thread.
    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
