// Stand-in for the Google Play billing wrapper's BillingPurchase: a product id and its purchase token.
package com.zenvono.pay.google.billing;

public class BillingPurchase {

    private final String sku;
    private final String purchaseToken;

    public BillingPurchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "BillingPurchase{" + sku + ", " + purchaseToken + "}";
    }
}
