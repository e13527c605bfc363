/*
 * Wraps one BillingClient, with this object as its purchase listener, and connects during
 * construction. A successful connection starts two product queries, and once both have answered
 * (productAnswers reaches 2), loaded becomes true and any queued price requests run. Each fetch
 * method goes through deliver, which runs the request at once when loaded, or otherwise queues it
 * and reconnects unless a connection is already under way. Purchase results, and the restore
 * queries in refreshFlag, write the two PrefUtils flags and acknowledge owned purchases.
 * trialPhases decides between offer 1 and offer 0 for the trial price, the discount and the
 * purchase launch alike.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Play Billing for the yearly subscription (YEARLY_PURCHASE_ID) and the lifetime product
 * (PURCHASE_ID). What billing reports as owned is stored in PrefUtils under IS_SUBSCRIBE and
 * IS_LIFE_TIME_PURCHASED.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Receives a formatted price, or a trial length in days, always as text.
     */
    public interface PriceCallback {
        void onPrice(String value);
    }

    private final Context context;
    private final BillingClient billingClient;
    /**
     * Filled by queryProduct; the get(0) helpers assume at least one entry, which deliver
     * guarantees by skipping tasks while the list is empty.
     */
    public List<ProductDetails> productYearlyDetailsList = new ArrayList<>();
    private final List<ProductDetails> productDetailsListInApp = new ArrayList<>();
    // Price requests made before both product queries have answered.
    private final List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * True while a connection attempt or its product queries are still pending; connect sets it,
     * and failure, disconnection or the second answer clear it.
     */
    private boolean loading;
    /**
     * Set once both queries have answered and never reset, so later requests run at once against
     * the lists as they stand.
     */
    private boolean loaded;
    /**
     * Counts query answers for the current connection; reset on each successful setup so that
     * exactly two answers release the queue.
     */
    private int productAnswers;

    public BillingManager(Context context) {
        this.context = context;
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Requests made before the queries answer wait in pendingTasks.
        connect();
    }

    private void connect() {
        loading = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    productAnswers = 0;
                    queryProduct(R.string.YEARLY_PURCHASE_ID, BillingClient.ProductType.SUBS, productYearlyDetailsList);
                    queryProduct(R.string.PURCHASE_ID, BillingClient.ProductType.INAPP, productDetailsListInApp);
                } else {
                    // A failed setup leaves loaded false and keeps pendingTasks, so the next
                    // deliver reconnects and the earlier requests run when that attempt completes.
                    loading = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                loading = false;
            }
        });
    }

    private void queryProduct(int productId, String productType, List<ProductDetails> target) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(context.getString(productId))
                        .setProductType(productType)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // On a non-OK answer the list keeps its previous contents, which are empty on the
                // first attempt; the answer still counts toward the two, so waiting tasks are not
                // left stuck.
                target.clear();
                target.addAll(productDetailsList);
            }
            if (++productAnswers == 2) {
                loading = false;
                loaded = true;
                // The loop walks a copy, so the queue can change while tasks run without a
                // ConcurrentModificationException.
                for (Runnable task : new ArrayList<>(pendingTasks)) {
                    task.run();
                }
                pendingTasks.clear();
            }
        });
    }

    /**
     * Hands the value to the callback on the main thread once the products are known. Nothing is
     * delivered while the store has no such product.
     */
    private void deliver(Activity activity, List<ProductDetails> products, Supplier<String> value, PriceCallback callback) {
        Runnable task = () -> {
            // With no product, the callback is never called, so the screen keeps whatever it
            // showed before.
            if (!products.isEmpty()) {
                // The value is computed on the thread that runs the task; only the callback is
                // moved to the UI thread.
                String price = value.get();
                activity.runOnUiThread(() -> callback.onPrice(price));
            }
        };
        if (loaded) {
            task.run();
        } else {
            pendingTasks.add(task);
            if (!loading) {
                connect();
            }
        }
    }

    public void fetchInAppPurchasePrice(Activity activity, PriceCallback callback) {
        // Index 0 is the single product queried; INAPP products carry one-time offer details
        // rather than subscription offers.
        deliver(activity, productDetailsListInApp,
                () -> productDetailsListInApp.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice(), callback);
    }

    public void fetchTrailAvailableOrNot(Activity activity, PriceCallback callback) {
        deliver(activity, productYearlyDetailsList, this::FreeTrailAvailableOrNot, callback);
    }

    public void fetchYearSubPrice(Activity activity, PriceCallback callback) {
        deliver(activity, productYearlyDetailsList, this::getYearOfferSubPrice, callback);
    }

    public void fetchYearSubPriceFreeTrial(Activity activity, PriceCallback callback) {
        deliver(activity, productYearlyDetailsList, this::getYearSubPriceOfferFreeTrial, callback);
    }

    public List<ProductDetails> getProductYearlyDetailsList() {
        return productYearlyDetailsList;
    }

    public List<ProductDetails> getProductDetailsListInApp() {
        return productDetailsListInApp;
    }

    /**
     * The phases of the yearly product's second offer when it starts with a free phase, else null.
     */
    private static List<ProductDetails.PricingPhase> trialPhases(ProductDetails productDetails) {
        // Offer 0 is taken as the plain yearly offer and offer 1 as the trial candidate. For
        // example, offer 1 with phases [P3D free, P1Y paid] is returned, while a single phase or a
        // paid first phase gives null.
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers.size() < 2) {
            return null;
        }
        List<ProductDetails.PricingPhase> phases = offers.get(1).getPricingPhases().getPricingPhaseList();
        return phases.size() > 1 && phases.get(0).getPriceAmountMicros() == 0 ? phases : null;
    }

    private ProductDetails.PricingPhase yearlyPhase() {
        // The first phase of the first offer gives the plain yearly price.
        return productYearlyDetailsList.get(0).getSubscriptionOfferDetails().get(0)
                .getPricingPhases().getPricingPhaseList().get(0);
    }

    /**
     * The trial length in days, or "0" when the yearly product has no free trial.
     */
    public String FreeTrailAvailableOrNot() {
        List<ProductDetails.PricingPhase> trial = trialPhases(productYearlyDetailsList.get(0));
        if (trial == null) {
            return "0";
        }
        // Billing periods are ISO 8601 durations such as P3D or P1W.
        String period = trial.get(0).getBillingPeriod();
        // The leading 'P' and the trailing unit are stripped: "P3D" gives 3, and "P1W" gives 1,
        // which becomes 7.
        int count = Integer.parseInt(period.substring(1, period.length() - 1));
        return String.valueOf(period.endsWith("W") ? count * 7 : count);
    }

    public String getYearOfferSubPrice() {
        return yearlyPhase().getFormattedPrice();
    }

    /**
     * The price billed once the free trial ends. Only valid while a trial exists.
     */
    public String getYearSubPriceOfferFreeTrial() {
        // Phase 1 is the paid phase that follows the free phase 0.
        return trialPhases(productYearlyDetailsList.get(0)).get(1).getFormattedPrice();
    }

    /**
     * How much cheaper the trial offer's price is than the plain yearly price, in whole percent;
     * 0 without a trial offer.
     */
    public int getPersentageOffer() {
        List<ProductDetails.PricingPhase> trial = trialPhases(productYearlyDetailsList.get(0));
        if (trial == null) {
            return 0;
        }
        // For example, a post-trial price of 4,990,000 micros against a yearly price of 9,990,000
        // gives 100 - 49.95 = 50.05, which rounds to 50.
        return Math.round(100f - 100f * trial.get(1).getPriceAmountMicros() / yearlyPhase().getPriceAmountMicros());
    }

    /**
     * Buys the offer whose price the screens show: the free-trial offer while there is one,
     * otherwise the plain yearly offer.
     */
    public void launchSubscription(Activity activity, ProductDetails productDetails) {
        // This uses the same test as the price methods, so the offer launched matches the price
        // the screen showed.
        int offer = trialPhases(productDetails) == null ? 0 : 1;
        launch(activity, BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(offer).getOfferToken())
                .build());
    }

    public void launchOfferSubscription(Activity activity, ProductDetails productDetails) {
        launchSubscription(activity, productDetails);
    }

    public void launchPurchaseInApp(Activity activity, ProductDetails productDetails) {
        // One-time products need no offer token.
        launch(activity, BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build());
    }

    private void launch(Activity activity, BillingFlowParams.ProductDetailsParams productDetailsParams) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                .build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow is only logged, and both flags stay as they were.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.i("BillingManager", "Purchase not completed: " + billingResult.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            // owns requires the PURCHASED state, so a pending purchase sets no flag; this path
            // only ever sets flags to true.
            if (owns(purchase, context.getString(R.string.YEARLY_PURCHASE_ID))) {
                PrefUtils.getInstance().putBoolean(ConstantAds.IS_SUBSCRIBE, true);
            }
            if (owns(purchase, context.getString(R.string.PURCHASE_ID))) {
                PrefUtils.getInstance().putBoolean(ConstantAds.IS_LIFE_TIME_PURCHASED, true);
            }
            // Play Billing refunds purchases that are never acknowledged; acknowledge itself
            // ignores purchases that are pending or already acknowledged.
            acknowledge(purchase);
        }
    }

    /**
     * Queries what billing reports as owned and sets both flags from it.
     */
    public void getBackPurchasePlane(Activity activity) {
        // The two queries run independently and each writes its own flag; the activity parameter
        // is not used.
        refreshFlag(BillingClient.ProductType.SUBS, context.getString(R.string.YEARLY_PURCHASE_ID), ConstantAds.IS_SUBSCRIBE, null);
        refreshFlag(BillingClient.ProductType.INAPP, context.getString(R.string.PURCHASE_ID), ConstantAds.IS_LIFE_TIME_PURCHASED, null);
    }

    public void restorePurchase(Activity activity, ProductDetails productDetails) {
        boolean yearly = BillingClient.ProductType.SUBS.equals(productDetails.getProductType());
        refreshFlag(productDetails.getProductType(), productDetails.getProductId(),
                yearly ? ConstantAds.IS_SUBSCRIBE : ConstantAds.IS_LIFE_TIME_PURCHASED,
                owned -> Toast.makeText(activity, owned ? "Purchase restored" : "No purchase found", Toast.LENGTH_SHORT).show());
    }

    private void refreshFlag(String productType, String productId, String key, Consumer<Boolean> then) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // On a non-OK answer the flag is left alone and the follow-up is skipped, so a
                // restore shows no toast.
                return;
            }
            boolean owned = false;
            for (Purchase purchase : purchases) {
                if (owns(purchase, productId)) {
                    owned = true;
                    acknowledge(purchase);
                }
            }
            // False is written as well when nothing matches, so a subscription billing no longer
            // reports clears IS_SUBSCRIBE.
            PrefUtils.getInstance().putBoolean(key, owned);
            if (then != null) {
                then.accept(owned);
            }
        });
    }

    private static boolean owns(Purchase purchase, String productId) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getProducts().contains(productId);
    }

    private void acknowledge(Purchase purchase) {
        // A pending purchase is acknowledged later, once onPurchasesUpdated or refreshFlag sees it
        // as PURCHASED.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, billingResult ->
                Log.i("BillingManager", "Acknowledged " + purchase.getProducts() + ": " + billingResult.getResponseCode()));
    }
}
