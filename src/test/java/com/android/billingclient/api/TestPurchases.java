package com.android.billingclient.api;

/** Test code only: what the billing stand-in's user owns. */
public class TestPurchases {
    /** One paid, unacknowledged purchase per product id; no ids clears them. */
    public static void set(String... productIds) {
        synchronized (BillingClient.class) {
            BillingClient.purchases.clear();
            for (String productId : productIds) {
                BillingClient.purchases.add(new Purchase(productId));
            }
        }
    }
}
