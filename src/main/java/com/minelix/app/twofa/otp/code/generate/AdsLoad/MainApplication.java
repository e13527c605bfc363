/*
 * Application object that the rest of the app reaches through static getters. onCreate stores the
 * instance first, then sets up the preference store, Firebase Analytics and the billing manager,
 * so getInstance, getBus and manager are null until the platform has run it. The two logging
 * methods each build a Bundle and send one Analytics event. loadAd requests an app-open ad and
 * shows it on the given activity once it arrives; a failed load is dropped.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;
import com.squareup.otto.Bus;

/**
 * Process-wide state: the event bus every token add goes through, the billing manager, the
 * preference store and analytics.
 */
public class MainApplication extends Application {
    /**
     * Set only in onCreate; Android runs Application.onCreate before any activity, so activity
     * code sees it, but getBus throws a NullPointerException if called earlier.
     */
    private static MainApplication instance;
    /**
     * Otto's no-argument Bus enforces the main thread, so register, unregister and post must be
     * called from the main thread.
     */
    private final Bus bus = new Bus();
    /**
     * Public and static, created in onCreate, so it is null until then and any code may replace
     * it.
     */
    public static BillingManager manager;
    private FirebaseAnalytics firebaseAnalytics;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Bus getBus() {
        return instance.bus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the calls below, so code they reach through getInstance() gets this
        // object rather than null.
        instance = this;
        PrefUtils.init(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        manager = new BillingManager(this);
    }

    /**
     * The event name is built from the id, so screenId "home" logs the event "screen_home" with
     * screen_name as its one parameter.
     */
    public void LogFirebaseEvent(String screenId, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        firebaseAnalytics.logEvent("screen_" + screenId, bundle);
    }

    /**
     * Unlike LogFirebaseEvent, clickId is used as the event name unchanged, with screen name and
     * action as parameters.
     */
    public void clickLogFirebaseEvent(String clickId, String screenName, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        bundle.putString("action", action);
        firebaseAnalytics.logEvent(clickId, bundle);
    }

    /**
     * App-open ad, shown as soon as it loads.
     */
    public void loadAd(Activity activity) {
        // The ad unit id comes from a string resource, and the callback keeps the activity passed
        // in until the load finishes.
        AppOpenAd.load(this, getString(R.string.OPEN_AD_ID), new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                // Shown as soon as it loads, on the activity given to loadAd; the ad is not kept
                // for a later show.
                appOpenAd.show(activity);
            }

            // A failed load does nothing: no retry, no ad.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            }
        });
    }
}
