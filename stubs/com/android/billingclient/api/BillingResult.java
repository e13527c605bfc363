// Stand-in for Play Billing: knows this app's store catalogue but answers unpaid; a purchase flow never pays.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
