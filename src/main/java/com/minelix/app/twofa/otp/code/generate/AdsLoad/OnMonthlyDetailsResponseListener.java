/*
 * Single-method callback that receives a list of Play Billing ProductDetails; the monthly one of
 * four alike listeners.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface OnMonthlyDetailsResponseListener {
    void onMonthlyDetailsResponse(List<ProductDetails> productDetailsList);
}
