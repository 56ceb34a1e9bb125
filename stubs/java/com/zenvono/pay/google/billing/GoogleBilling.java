// Stand-in for the project's Google Play billing wrapper: no Play Store; purchases come from test hooks, else "cancel".
package com.zenvono.pay.google.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleBilling {

    /** Bought and not yet consumed, by product id. Static so it outlives instances. */
    private static final Map<String, BillingPurchase> owned = new LinkedHashMap<>();
    /** Purchases the next purchase() call of that product will be granted. */
    private static final Map<String, BillingPurchase> testPurchases = new HashMap<>();

    public interface OnSetupFinished {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinished {
        void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    public interface OnConsumeFinished {
        void onConsumeFinished(BillingPurchase purchase, BillingResult result);
    }

    public interface OnQueryFinished {
        void onQueryFinished(BillingResult result, BillingQuery query);
    }

    public GoogleBilling(Activity activity, String base64Key) {
    }

    /** Test hook: the next purchase of this product succeeds with this token. */
    public static synchronized void setTestPurchase(String sku, String token) {
        testPurchases.put(sku, new BillingPurchase(sku, token));
    }

    /** Test hook: marks this product as already bought and not consumed. */
    public static synchronized void setTestOwned(String sku, String token) {
        owned.put(sku, new BillingPurchase(sku, token));
    }

    /** Test hook: forgets owned and pending test purchases. */
    public static synchronized void resetForTest() {
        owned.clear();
        testPurchases.clear();
    }

    public void init(OnSetupFinished listener) {
        listener.onSetupFinished(new BillingResult(0, "OK"));
    }

    public void purchase(Activity activity, String sku, int requestCode, OnPurchaseFinished listener) {
        purchase(activity, sku, requestCode, listener, "");
    }

    public void purchase(Activity activity, String sku, int requestCode, OnPurchaseFinished listener, String payload) {
        BillingResult result;
        BillingPurchase purchase = null;
        synchronized (GoogleBilling.class) {
            if (owned.containsKey(sku)) {
                result = new BillingResult(7, "已拥有该商品");
            } else if (testPurchases.containsKey(sku)) {
                purchase = testPurchases.remove(sku);
                owned.put(sku, purchase);
                result = new BillingResult(0, "OK");
            } else {
                result = new BillingResult(1, "用户取消");
            }
        }
        listener.onPurchaseFinished(result, purchase);
    }

    public void consume(BillingPurchase purchase, OnConsumeFinished listener) {
        boolean wasOwned;
        synchronized (GoogleBilling.class) {
            wasOwned = purchase != null && owned.remove(purchase.getSku()) != null;
        }
        listener.onConsumeFinished(purchase, wasOwned ? new BillingResult(0, "OK") : new BillingResult(8, "未拥有该商品"));
    }

    public void queryPurchases(OnQueryFinished listener) {
        BillingQuery query;
        synchronized (GoogleBilling.class) {
            query = new BillingQuery(owned.values());
        }
        listener.onQueryFinished(new BillingResult(0, "OK"), query);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
