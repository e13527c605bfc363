// Stand-in for Play Billing: knows this app's store catalogue but answers unpaid; a purchase flow never pays.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /**
     * purchases is null unless the result is OK.
     */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
