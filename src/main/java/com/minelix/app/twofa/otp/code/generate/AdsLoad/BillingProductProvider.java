/*
 * Contract for loading purchasable products for display: yearly, monthly and weekly subscription
 * plans plus one-time in-app products.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import android.content.Context;

public interface BillingProductProvider {

    /*Year product*/
   void showYearlyProducts(Context context,OnYearlyDetailsResponseListener responseListener);
    /*Month product*/
   void showMonthlyProducts(Context context,OnMonthlyDetailsResponseListener responseListener);
    /*Week product*/
   void showWeeklyProducts(Context context,OnWeeklyDetailsResponseListener responseListener);

    /**
     * One-time in-app products, reported through a listener separate from the three subscription
     * periods.
     */
    void showProductsInapp(Context context, OnProductDetailsResponseListener responseListener);

}
