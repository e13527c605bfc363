/*
 * Decides whether to request Google Mobile Ads banners and interstitials for an activity, and
 * hands control back to callers through a one-method listener. Each public entry point checks
 * purchase state and the stored consent string first. It then either places an AdView into a
 * caller's FrameLayout or runs the interstitial flow. That flow has two stages: Load_Inter_Count
 * (or its Pwd twin) gates on a static call counter, shows a progress dialog and races a timed
 * HTTPS connect against a 2.5 second timeout; if the connect wins, Load_Inter1 (or Load_InterPwd)
 * loads and shows the ad under its own 4 second timeout. The counters and interFailedNormal are
 * static, so every instance shares them, and all dialog and view work happens on the main thread
 * while the connect runs on a short-lived worker thread.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.minelix.app.twofa.otp.code.generate.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads banner and interstitial ads for one activity. Every entry point skips ads when a lifetime
 * purchase or subscription is active, or when the stored "IABTCF_PurposeConsents" value is all
 * zeros, as a refusal of every purpose stores it. A missing key reads as "null", so ads still load.
 */
public class AdEaseLoad {
    private static final Log log = LogFactory.getLog(AdEaseLoad.class);

    /**
     * Holds the banner made by loadGuideBanner, kept apart from adView so the two banners can
     * coexist on one screen.
     */
    public AdView guideAdView;
    /**
     * Call counter for the Pwd interstitial flow: a value below 2 means the next call skips the ad
     * and increments it, and 2 or more means the next call tries to show one. It is reset to 1
     * after an attempt, so ads are tried on every second call.
     */
    public static int countingNormalPwd = 1;
    /**
     * Same counter scheme as countingNormalPwd, used by Load_Inter_Count; being static, it carries
     * across every AdEaseLoad instance and activity.
     */
    public static int countingNormal = 1;
    /**
     * Points at the most recent banner made by loadBanner, loadAddManualBanner or
     * loadExitRectBanner; each of those calls replaces the reference with a new AdView.
     */
    public AdView adView;
    /**
     * Set to 0 after an interstitial loads and to 1 after a load fails, by both the normal and the
     * Pwd flows, so it reflects whichever flow ran last.
     */
    public static int interFailedNormal;
    String adsShowType;
    Activity activity;
    /**
     * Holds a loaded interstitial from the moment it loads until it is dismissed or fails to show,
     * or until the timeout sets it to null.
     */
    public InterstitialAd interstitialAd;

    /**
     * Callers continue their own navigation in onAdFinished; each path in the interstitial flow is
     * guarded so that it is invoked at most once per attempt.
     */
    public interface InterstitialAdListener {
        void onAdFinished();
    }

    public AdEaseLoad(Activity activity) {
        this.activity = activity;
        if (NetworkChecker.isConnected()) {
            AppSet.getClient(activity)
                    .getAppSetIdInfo()
                    .addOnSuccessListener(
                            new OnSuccessListener<AppSetIdInfo>() {
                                @Override
                                public void onSuccess(AppSetIdInfo info) {
                                    info.getId();
                                }
                            }
                    );
        }
        // Runs whether or not the network check passed, so SDK initialisation and the open-ad
        // request do not depend on it.
        AdsMobileInit();
    }

    public void AdsMobileInit() {
        // The SDK is initialised before loadOpenAds runs, so the application-level load starts
        // after initialisation has been requested.
        MobileAds.initialize(activity);
        loadOpenAds(activity);
    }

    /**
     * Passes the activity to the application object for loading; the activity's Application must
     * be a MainApplication, otherwise the cast throws ClassCastException.
     */
    private void loadOpenAds(Activity activity) {
        if (ConstantAds.isLifeTimePurchase() || ConstantAds.isSubScribe()) {

        } else {
            if (getAdsShowType().equals("0")) {
                return;
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String purpose = defaultSharedPreferences.getString("IABTCF_PurposeConsents", "null");
            // The pattern needs one or more characters and all of them must be '0'. For example,
            // "0000000000" matches and skips ads, "1011000000" does not match and loads, and the
            // default "null" does not match either.
            if (!purpose.matches("0+")) {
                MainApplication monetizeApp = (MainApplication) activity.getApplication();
                monetizeApp.loadAd(activity);
            }
        }
    }

    /**
     * Returns "1" on every call, so the comparisons against "0" in the entry points are false and
     * do not cause an early return.
     */
    public String getAdsShowType() {
        if (adsShowType == null || adsShowType.equals("null")) {
            adsShowType = "1";
        }
        return "1";
    }

    /**
     * Each call creates a new AdView and adds it to frameLayout, so calling twice on one layout
     * leaves two banners in it.
     */
    public void loadBanner(Activity activity, FrameLayout frameLayout) {
        if (ConstantAds.isLifeTimePurchase() || ConstantAds.isSubScribe()) {

        } else {
            if (getAdsShowType().equals("0")) {
                return;
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String purpose = defaultSharedPreferences.getString("IABTCF_PurposeConsents", "null");
            if (!purpose.matches("0+")) {
                adView = new AdView(activity);
                adView.setAdUnitId(activity.getString(R.string.BANNER_ID));
                frameLayout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                // The size comes from the device width, so the banner fills the current
                // orientation's width rather than a fixed 320 dp.
                adView.setAdSize(getAdSize(activity));
                adView.loadAd(adRequest);
            }
        }
    }
    public void loadAddManualBanner(Activity activity, FrameLayout frameLayout) {
        if (ConstantAds.isLifeTimePurchase() || ConstantAds.isSubScribe()) {

        } else {
            if (getAdsShowType().equals("0")) {
                return;
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String purpose = defaultSharedPreferences.getString("IABTCF_PurposeConsents", "null");
            if (!purpose.matches("0+")) {
                adView = new AdView(activity);
                adView.setAdUnitId(activity.getString(R.string.ADD_MANUAL_BANNER_ID));
                frameLayout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                // Uses the fixed LARGE_BANNER size instead of the adaptive size that loadBanner
                // computes.
                adView.setAdSize(AdSize.LARGE_BANNER);
                adView.loadAd(adRequest);
            }
        }
    }
    /**
     * Shows either the MEDIUM_RECTANGLE ad in frameLayout or the ads_txt fallback. When ads are
     * skipped for purchase or show type, the fallback is shown at once; when the consent string is
     * all zeros, neither view's visibility is changed here.
     */
    public void loadExitRectBanner(Activity activity, FrameLayout frameLayout, LinearLayout ads_txt) {
        if (ConstantAds.isLifeTimePurchase() || ConstantAds.isSubScribe()) {
            ads_txt.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
        } else {
            if (getAdsShowType().equals("0")) {
                ads_txt.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                return;
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String purpose = defaultSharedPreferences.getString("IABTCF_PurposeConsents", "null");
            if (!purpose.matches("0+")) {
                // startTime is taken before the worker thread starts, so the measured time
                // includes thread start-up as well as the TCP and TLS connect.
                long startTime = System.currentTimeMillis();
                AtomicBoolean hasLoadedAd = new AtomicBoolean(false);

                // Only load the banner when a quick connectivity check succeeds
                ExecutorService ping = Executors.newSingleThreadExecutor();
                ping.execute(() -> {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.google.com").openConnection();
                        // The connect gives up after 700 ms and throws, which lands in the catch
                        // block; no ad is loaded and the views keep whatever visibility they
                        // already had.
                        connection.setConnectTimeout(700);
                        connection.connect();

                        long pingTime = System.currentTimeMillis() - startTime;
                        connection.disconnect();
                        android.util.Log.e("Ping", "Ping time 0: " + pingTime + "ms");

                        // A connect that succeeds but takes longer than 500 ms is treated like a
                        // failure. For example, 420 ms loads the ad, while 640 ms only logs and
                        // leaves the layout unchanged.
                        if (pingTime <= 500) {
                            android.util.Log.e("Ping", "Ping time 1: " + pingTime + "ms");
                            if (hasLoadedAd.compareAndSet(false, true)) {
                                // AdView creation and view changes must run on the UI thread,
                                // while this code runs on the ping worker thread.
                                activity.runOnUiThread(() -> {
                                    adView = new AdView(activity);
                                    adView.setAdUnitId(activity.getString(R.string.EXIT_BANNER_ID));
                                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

                                    // Clears frameLayout first, so repeated calls replace the
                                    // previous rectangle instead of stacking them.
                                    frameLayout.removeAllViews();
                                    frameLayout.addView(adView);

                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    adView.loadAd(adRequest);

                                    adView.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                            // Visibility changes only when the ad SDK reports a
                                            // result; until then the layout keeps its prior state.
                                            ads_txt.setVisibility(View.GONE);
                                            frameLayout.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            super.onAdFailedToLoad(loadAdError);
                                            // On load failure the text fallback is shown and the
                                            // ad container is hidden, the same state as the
                                            // purchase branch.
                                            ads_txt.setVisibility(View.VISIBLE);
                                            frameLayout.setVisibility(View.GONE);
                                           }
                                    });
                                });
                            }
                        } else {
                            android.util.Log.e("Ping", "Ping time 2: " + pingTime + "ms");
                        }
                    } catch (Exception e) {
                        android.util.Log.e("Ping", "loadExitRectBanner: "+e.getMessage());
                        android.util.Log.e("Ping", "Failed: " + (System.currentTimeMillis() - startTime));

                    }
                });
                // The one queued ping still runs; the thread ends with it.
                ping.shutdown();
            }
        }
    }

    public void loadGuideBanner(Activity activity, FrameLayout frameLayout) {
        if (ConstantAds.isLifeTimePurchase() || ConstantAds.isSubScribe()) {

        } else {
            if (getAdsShowType().equals("0")) {
                return;
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String purpose = defaultSharedPreferences.getString("IABTCF_PurposeConsents", "null");
            if (!purpose.matches("0+")) {
                // The guide banner uses its own field, guideAdView, so it does not replace whatever
                // banner is held in adView.
                guideAdView = new AdView(activity);
                guideAdView.setAdUnitId(activity.getString(R.string.GUIDE_BANNER_ID));
                frameLayout.addView(guideAdView);
                AdRequest adRequest = new AdRequest.Builder().build();
                guideAdView.setAdSize(AdSize.LARGE_BANNER);
                guideAdView.loadAd(adRequest);
            }
        }
    }

    /**
     * Computes the banner width in density-independent pixels from the default display's metrics.
     */
    private AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float adWidthPixels = outMetrics.widthPixels;
        float adDensity = outMetrics.density;
        // The cast truncates toward zero. For example, a 1080 px wide screen at density 2.75 gives
        // 392.7, so the ad is requested at 392 dp.
        int adWidth = (int) (adWidthPixels / adDensity);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * The checks run in this order: purchase, consent, network, call counter, then a reachability
     * ping. Each early exit still calls onAdFinished, so the caller always gets control back
     * without waiting on ads.
     */
    public void Load_Inter_Count(Activity activity, InterstitialAdListener listener1) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String purpose = sharedPreferences.getString("IABTCF_PurposeConsents", "null");

        // The consent check comes before the purchase checks, but any one of the three being false
        // leads to the same path: the listener is called once and nothing else happens.
        if (!purpose.matches("0+") && !ConstantAds.isLifeTimePurchase() && !ConstantAds.isSubScribe()) {
            if (!ConstantAds.isNetworkAvailable(activity)) {
                android.util.Log.e("Load_Inter", "Network not available or not fast");
                if (listener1 != null) listener1.onAdFinished();
                return;
            }
            // Worked trace starting from 1: the first call sees 1, increments to 2 and returns at
            // once; the second sees 2 and starts the ad attempt, after which Load_Inter1 or
            // dismissProgress sets it back to 1.
            if (countingNormal >= 2) {
                Handler handler = new Handler(Looper.getMainLooper());
                long startTime = System.currentTimeMillis();
                AtomicBoolean hasLoadedAd = new AtomicBoolean(false);

                // A one-element array lets the lambdas share a dialog reference that is assigned
                // later, on the main thread.
                final ProgressDialog[] dialog = new ProgressDialog[1];

                // Posted rather than run directly, so this method can also be called off the main
                // thread. Because the main looper runs posts in order, this runs before any later
                // post that reads dialog[0].
                handler.post(() -> {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        if (hasLoadedAd.compareAndSet(false, true) && listener1 != null) listener1.onAdFinished();
                    } else {
                        // The dialog is created only if the activity is still alive. If it is
                        // finishing, the listener is notified here and this claims the flag, so
                        // the pending timeout and the ping then do nothing.
                        dialog[0] = new ProgressDialog(activity);
                        dialog[0].setMessage(activity.getString(R.string.ads_loading));
                        dialog[0].setCancelable(false);
                        dialog[0].show();
                    }
                });

                // Fires if neither the ping success nor the failure path has claimed hasLoadedAd
                // within 2500 ms; it then dismisses the dialog and releases the caller.
                Runnable adLoadTimeout = () -> {
                    if (hasLoadedAd.compareAndSet(false, true)) {
                        dismissProgress(dialog[0]);
                        if (listener1 != null) listener1.onAdFinished();
                    }
                };

                // 2500 ms is longer than the 1500 ms connect timeout, so a connect that times out
                // normally reaches the catch block before this fires.
                handler.postDelayed(adLoadTimeout, 2500); // timeout

                // A single-thread executor runs the blocking network connect off the main thread.
                ExecutorService ping = Executors.newSingleThreadExecutor();
                ping.execute(() -> {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.google.com").openConnection();
                        connection.setConnectTimeout(1500);
                        connection.connect();

                        long pingTime = System.currentTimeMillis() - startTime;
                        connection.disconnect();
                        android.util.Log.e("Ping", "Ping time 0: " + pingTime + "ms");

                        // The 1300 ms limit is measured from startTime, not from connect. For
                        // example, a connect finishing at 900 ms proceeds to load, while one
                        // finishing at 1400 ms takes the failure path.
                        if (pingTime <= 1300) {
                            android.util.Log.e("Ping", "Ping time 1: " + pingTime + "ms");
                            if (hasLoadedAd.compareAndSet(false, true)) {
                                // Claiming the flag and removing the timeout stop the 2.5 second
                                // timeout from calling onAdFinished a second time while the ad
                                // loads.
                                handler.removeCallbacks(adLoadTimeout); // cancel timeout
                                // dialog[0] is read when the posted lambda runs on the main
                                // thread, after the dialog-creation post, so the dialog that was
                                // shown is the one handed over to be dismissed.
                                handler.post(() -> Load_Inter1(activity, listener1, dialog[0]));
                            }
                        } else {
                            android.util.Log.e("Ping", "Ping time 2: " + pingTime + "ms");
                            // If the timeout or the finishing-activity branch has already claimed
                            // the flag, this call does nothing.
                            handleAdFailure(handler, adLoadTimeout, hasLoadedAd, dialog, listener1);
                        }
                    } catch (Exception e) {
                        android.util.Log.e("Ping", "Failed: " + (System.currentTimeMillis() - startTime));
                        handleAdFailure(handler, adLoadTimeout, hasLoadedAd, dialog, listener1);
                    }
                });
                // Lets the thread end once the single queued ping has finished; the queued task
                // still runs.
                ping.shutdown();

            } else {
                // No dialog, ping or request is made on this call, and the listener is notified
                // synchronously before the method returns.
                countingNormal++;
                if (listener1 != null) listener1.onAdFinished();
            }
        } else {
            android.util.Log.e("Load_Inter", "GDPR consent not given");
            if (listener1 != null) listener1.onAdFinished();
        }
    }

    /**
     * Dismisses the dialog only if it exists, is showing and belongs to a live activity; in that
     * case it also resets countingNormal to 1.
     */
    private void dismissProgress(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            Context ctx = dialog.getContext();
            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;
                // Returning here skips both the dismiss and the counter reset, so countingNormal
                // stays at 2 and the next call tries an ad again.
                if (activity.isFinishing() || activity.isDestroyed()) return;
            }
            countingNormal = 1;
            dialog.dismiss();
        }
    }


    /**
     * Loads and shows one interstitial, with its own 4 second guard. adHandled makes sure only the
     * first of timeout, load or failure dismisses the dialog and notifies the listener.
     */
    public void Load_Inter1(Activity activity, InterstitialAdListener listener1, ProgressDialog dialog) {
        try {
            @SuppressLint("VisibleForTests") AdRequest adRequest = new AdRequest.Builder().build();

            // Posting the guard to the main looper means the timeout runs on the same thread as
            // the dialog it dismisses.
            Handler adLoadTimeoutHandler = new Handler(Looper.getMainLooper());
            AtomicBoolean adHandled = new AtomicBoolean(false);
            final Runnable adLoadTimeoutRunnable = () -> {
                if (adHandled.compareAndSet(false, true)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    interstitialAd = null;
                    if (listener1 != null) {
                        listener1.onAdFinished();
                    }
                    android.util.Log.e("AdTimeout", "Ad load timeout after 4 seconds");
                }
            };
            // If the load takes longer than 4000 ms, the caller is released and a later onAdLoaded
            // finds adHandled already set, so that ad is neither stored nor shown.
            adLoadTimeoutHandler.postDelayed(adLoadTimeoutRunnable, 4000);

            InterstitialAd.load(activity, activity.getString(R.string.INTER_ID), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The flag also guards against the timeout having fired first.
                    if (adHandled.compareAndSet(false, true)) {
                        adLoadTimeoutHandler.removeCallbacks(adLoadTimeoutRunnable);
                        interFailedNormal = 0;
                        AdEaseLoad.this.interstitialAd = interstitialAd;

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Shows the ad straight away, so the listener is called only when the
                        // full-screen content is dismissed or fails to show, not here.
                        interstitialAd.show(activity);

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The reference is cleared so a shown ad is not kept after it
                                // closes.
                                AdEaseLoad.this.interstitialAd = null;
                                if (listener1 != null) {
                                    listener1.onAdFinished();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                AdEaseLoad.this.interstitialAd = null;
                                if (listener1 != null) {
                                    listener1.onAdFinished();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // A failed load releases the caller at once without retrying;
                    // interFailedNormal records the failure.
                    if (adHandled.compareAndSet(false, true)) {
                        adLoadTimeoutHandler.removeCallbacks(adLoadTimeoutRunnable);
                        android.util.Log.e("TAG", "onAdFailedToLoad: " + loadAdError.getMessage());
                        interstitialAd = null;
                        interFailedNormal = 1;

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (listener1 != null) {
                            listener1.onAdFinished();
                        }
                    }
                }
            });
            // The counter is reset as soon as the load is requested, before any callback, so the
            // next Load_Inter_Count call starts again at the skip stage.
            countingNormal = 1;
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("TAG", "onAdLoaded: " + e.getMessage());
            // Reached if building the request or starting the load throws; the caller still gets
            // onAdFinished, and countingNormal is not reset on this path.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (listener1 != null) {
                listener1.onAdFinished();
            }
        }
    }

    /**
     * This is the shared failure path for a slow or failed ping. The dialog is dismissed by a
     * runnable posted to the main thread, because this is called from the worker thread, which
     * may get here before the main thread has created the dialog.
     */
    private void handleAdFailure(Handler handler, Runnable timeoutRunnable, AtomicBoolean hasLoadedAd, ProgressDialog[] dialog, InterstitialAdListener listener1) {
        // Only the first path to claim the flag runs the cleanup, so a late failure after a
        // success or timeout does nothing.
        if (hasLoadedAd.compareAndSet(false, true)) {
            handler.removeCallbacks(timeoutRunnable);
            handler.post(() -> {
                dismissProgress(dialog[0]);
                if (listener1 != null) listener1.onAdFinished();
            });
        }
    }

    /**
     * Mirrors Load_Inter_Count with its own counter, countingNormalPwd, so ads in this flow are
     * paced separately from the normal flow, though both use the same INTER_ID unit.
     */
    public void Load_Inter_Count_Pwd(Activity activity, InterstitialAdListener listener1) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String purpose = sharedPreferences.getString("IABTCF_PurposeConsents", "null");

        if (!purpose.matches("0+") && !ConstantAds.isLifeTimePurchase() && !ConstantAds.isSubScribe()) {
            if (!ConstantAds.isNetworkAvailable(activity)) {
                android.util.Log.e("Load_Inter", "Network not available or not fast");
                if (listener1 != null) listener1.onAdFinished();
                return;
            }
            // Same every-second-call pacing as the normal flow, counted separately.
            if (countingNormalPwd >= 2) {
                Handler handler = new Handler(Looper.getMainLooper());
                long startTime = System.currentTimeMillis();
                AtomicBoolean hasLoadedAd = new AtomicBoolean(false);

                final ProgressDialog[] dialog = new ProgressDialog[1];

                // As in the normal flow, a finishing activity claims the flag and releases the
                // caller, so no dialog is shown and the pending timeout and ping do nothing.
                handler.post(() -> {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        if (hasLoadedAd.compareAndSet(false, true) && listener1 != null) listener1.onAdFinished();
                    } else {
                        dialog[0] = new ProgressDialog(activity);
                        dialog[0].setMessage(activity.getString(R.string.ads_loading));
                        dialog[0].setCancelable(false);
                        dialog[0].show();
                    }
                });

                // Uses dismissProgressPwd, so a timeout resets countingNormalPwd rather than
                // countingNormal.
                Runnable adLoadTimeout = () -> {
                    if (hasLoadedAd.compareAndSet(false, true)) {
                        dismissProgressPwd(dialog[0]);
                        if (listener1 != null) listener1.onAdFinished();
                    }
                };

                // 2500 ms is longer than the 1500 ms connect timeout, so a connect timeout usually
                // reaches the catch block first.
                handler.postDelayed(adLoadTimeout, 2500); // timeout

                ExecutorService ping = Executors.newSingleThreadExecutor();
                ping.execute(() -> {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.google.com").openConnection();
                        connection.setConnectTimeout(1500);
                        connection.connect();

                        long pingTime = System.currentTimeMillis() - startTime;
                        connection.disconnect();
                        android.util.Log.e("Ping", "Ping time: " + pingTime + "ms");

                        if (pingTime <= 1300) {
                            if (hasLoadedAd.compareAndSet(false, true)) {
                                handler.removeCallbacks(adLoadTimeout); // cancel timeout
                                // Hands off to Load_InterPwd on the main thread; dialog[0] is read
                                // when the posted lambda runs there.
                                handler.post(() -> Load_InterPwd(activity, listener1, dialog[0]));
                            }
                        } else {
                            // A connect slower than 1300 ms from startTime is treated as a
                            // failure.
                            handleAdFailurePwd(handler, adLoadTimeout, hasLoadedAd, dialog, listener1);
                        }
                    } catch (Exception e) {
                        android.util.Log.e("Ping", "Failed: " + (System.currentTimeMillis() - startTime));
                        handleAdFailurePwd(handler, adLoadTimeout, hasLoadedAd, dialog, listener1);
                    }
                });
                ping.shutdown();

            } else {
                // Skip calls only count up; the reset to 1 happens in Load_InterPwd or
                // dismissProgressPwd.
                countingNormalPwd++;
                if (listener1 != null) listener1.onAdFinished();
            }
        } else {
            android.util.Log.e("Load_Inter", "GDPR consent not given");
            if (listener1 != null) listener1.onAdFinished();
        }
    }

    /**
     * Same checks as dismissProgress, but it resets countingNormalPwd; a dialog on a finishing
     * activity leaves the counter at 2.
     */
    private void dismissProgressPwd(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            Context ctx = dialog.getContext();
            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;
                if (activity.isFinishing() || activity.isDestroyed()) return;
            }
            // Resetting only when the dialog is dismissed means a skipped dismissal lets the next
            // call try again.
            countingNormalPwd = 1;
            dialog.dismiss();
        }
    }


    /**
     * Same load, show and 4 second timeout logic as Load_Inter1, but it resets countingNormalPwd.
     * interstitialAd and interFailedNormal are shared with the normal flow.
     */
    public void Load_InterPwd(Activity activity, InterstitialAdListener listener1, ProgressDialog dialog) {
        try {
            @SuppressLint("VisibleForTests") AdRequest adRequest = new AdRequest.Builder().build();

            Handler adLoadTimeoutHandler = new Handler(Looper.getMainLooper());
            AtomicBoolean adHandled = new AtomicBoolean(false);
            final Runnable adLoadTimeoutRunnable = () -> {
                if (adHandled.compareAndSet(false, true)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Clears the shared interstitialAd field, which the normal flow also writes.
                    interstitialAd = null;
                    if (listener1 != null) {
                        listener1.onAdFinished();
                    }
                    android.util.Log.e("AdTimeout", "Ad load timeout after 4 seconds");
                }
            };
            adLoadTimeoutHandler.postDelayed(adLoadTimeoutRunnable, 4000);

            InterstitialAd.load(activity, activity.getString(R.string.INTER_ID), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    if (adHandled.compareAndSet(false, true)) {
                        adLoadTimeoutHandler.removeCallbacks(adLoadTimeoutRunnable);
                        // Writes the same static interFailedNormal as the normal flow, so the
                        // value reflects whichever flow loaded or failed last.
                        interFailedNormal = 0;
                        AdEaseLoad.this.interstitialAd = interstitialAd;

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        interstitialAd.show(activity);

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                AdEaseLoad.this.interstitialAd = null;
                                if (listener1 != null) {
                                    listener1.onAdFinished();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                AdEaseLoad.this.interstitialAd = null;
                                if (listener1 != null) {
                                    listener1.onAdFinished();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    if (adHandled.compareAndSet(false, true)) {
                        adLoadTimeoutHandler.removeCallbacks(adLoadTimeoutRunnable);
                        android.util.Log.e("TAG", "onAdFailedToLoad: " + loadAdError.getMessage());
                        interstitialAd = null;
                        // Records the failure in the shared static flag; the listener is then
                        // released with no retry.
                        interFailedNormal = 1;

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (listener1 != null) {
                            listener1.onAdFinished();
                        }
                    }
                }
            });
            // Reset right after the load is requested, so the next Load_Inter_Count_Pwd call goes
            // back to the skip stage whatever the load outcome.
            countingNormalPwd = 1;
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("TAG", "onAdLoaded: " + e.getMessage());
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (listener1 != null) {
                listener1.onAdFinished();
            }
        }
    }

    /**
     * Pwd twin of handleAdFailure; it differs only in calling dismissProgressPwd, so
     * countingNormalPwd is the counter that gets reset.
     */
    private void handleAdFailurePwd(Handler handler, Runnable timeoutRunnable, AtomicBoolean hasLoadedAd, ProgressDialog[] dialog, InterstitialAdListener listener1) {
        if (hasLoadedAd.compareAndSet(false, true)) {
            handler.removeCallbacks(timeoutRunnable);
            handler.post(() -> {
                dismissProgressPwd(dialog[0]);
                if (listener1 != null) listener1.onAdFinished();
            });
        }
    }
}
