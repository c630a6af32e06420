// Stand-in for Google Play Billing (plain stand-in: answers unpaid; only a test's own call to StoreStandIn makes a purchase go through).
package com.android.billingclient.api;

public final class ConsumeParams {
    private String purchaseToken;

    private ConsumeParams() {}

    public String getPurchaseToken() { return purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String purchaseToken;
        private Builder() {}
        public Builder setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; return this; }
        public ConsumeParams build() {
            if (purchaseToken == null) throw new IllegalArgumentException("Purchase token must be set");
            ConsumeParams p = new ConsumeParams();
            p.purchaseToken = purchaseToken;
            return p;
        }
    }
}
