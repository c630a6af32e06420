// Stand-in for Google Play Billing (plain stand-in: answers unpaid; only a test's own call to StoreStandIn makes a purchase go through).
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;

    private BillingFlowParams() {}

    public SkuDetails getSkuDetails() { return skuDetails; }
    public String getSku() { return skuDetails.getSku(); }
    public String getSkuType() { return skuDetails.getType(); }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private SkuDetails skuDetails;
        private Builder() {}
        public Builder setSkuDetails(SkuDetails skuDetails) { this.skuDetails = skuDetails; return this; }
        public BillingFlowParams build() {
            if (skuDetails == null) throw new IllegalArgumentException("SkuDetails must be set");
            BillingFlowParams p = new BillingFlowParams();
            p.skuDetails = skuDetails;
            return p;
        }
    }
}
