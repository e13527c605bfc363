// Stand-in for Play Billing: knows this app's store catalogue but answers unpaid; a purchase flow never pays.
package com.android.billingclient.api;

import android.content.Context;

import com.minelix.app.twofa.otp.code.generate.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * What the store holds for this app: a yearly subscription with a plain offer and a free-trial
 * offer with a first-year discount, and a lifetime in-app product. Prices are in USD.
 */
final class StoreCatalogue {

    private StoreCatalogue() {
    }

    /**
     * Null when the store has no product with that id and type.
     */
    static ProductDetails find(Context context, String productId, String productType) {
        if (BillingClient.ProductType.SUBS.equals(productType)
                && productId.equals(context.getString(R.string.YEARLY_PURCHASE_ID))) {
            return new ProductDetails(productId, productType, null, Arrays.asList(
                    offer("yearly-base", phase(59_990_000L, "P1Y")),
                    offer("yearly-trial", phase(0L, "P3D"), phase(41_990_000L, "P1Y"))));
        }
        if (BillingClient.ProductType.INAPP.equals(productType)
                && productId.equals(context.getString(R.string.PURCHASE_ID))) {
            return new ProductDetails(productId, productType,
                    new ProductDetails.OneTimePurchaseOfferDetails(format(99_990_000L)), null);
        }
        return null;
    }

    static String typeOf(Context context, String productId) {
        return productId.equals(context.getString(R.string.YEARLY_PURCHASE_ID))
                ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    private static ProductDetails.SubscriptionOfferDetails offer(String offerToken, ProductDetails.PricingPhase... phases) {
        return new ProductDetails.SubscriptionOfferDetails(offerToken,
                new ProductDetails.PricingPhases(Collections.unmodifiableList(Arrays.asList(phases))));
    }

    private static ProductDetails.PricingPhase phase(long priceAmountMicros, String billingPeriod) {
        return new ProductDetails.PricingPhase(priceAmountMicros == 0 ? "Free" : format(priceAmountMicros),
                priceAmountMicros, "USD", billingPeriod);
    }

    private static String format(long priceAmountMicros) {
        return String.format(Locale.US, "$%.2f", priceAmountMicros / 1_000_000.0);
    }
}
