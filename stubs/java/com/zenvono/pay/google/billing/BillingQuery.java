// Stand-in for the Google Play billing wrapper's BillingQuery: the owned purchases found by a query.
package com.zenvono.pay.google.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BillingQuery {

    private final List<BillingPurchase> purchases;

    public BillingQuery(Collection<BillingPurchase> purchases) {
        this.purchases = new ArrayList<>(purchases);
    }

    /** The owned purchase of that product, or null when there is none. */
    public BillingPurchase findPurchase(String sku) {
        for (BillingPurchase p : purchases) {
            if (p.getSku().equals(sku)) {
                return p;
            }
        }
        return null;
    }
}
