// Stand-in for Play Billing: knows this app's store catalogue but answers unpaid; a purchase flow never pays.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
