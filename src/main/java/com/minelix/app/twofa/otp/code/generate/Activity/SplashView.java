/*
 * Entry screen that picks the next screen after a one-second delay. onCreate assigns the static
 * adEaseLoad that other screens read and creates the notification channel. It then hands a first
 * run with a connection to GDPRHandler and sends a first run without one straight to
 * FetchPrimaryViews. Later runs go through LoadMethodScreen, which skips the interstitial for
 * purchasers or when offline and otherwise gates it on the stored consent string.
 * FetchPrimaryViews routes to the intro, the biometric login or the primary screen, and it
 * finishes this activity on each of those paths.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdEaseLoad;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdsPref;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.GDPRHandler;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.NetworkChecker;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;

public class SplashView extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    /**
     * Static and reassigned on each splash onCreate. Other activities read it directly, so it is
     * null until a splash has been created in the process.
     */
    public static AdEaseLoad adEaseLoad;
    /**
     * Set true when offline and when the interstitial is dismissed; nothing in this class sets it
     * back to false.
     */
    public static boolean AdsClose = false;

    /**
     * Returns the same static field that other screens can also read directly.
     */
    public static synchronized AdEaseLoad getAdsConstant() {
        return adEaseLoad;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new FontScaleContextWrapper(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(this);
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_splash);

        adEaseLoad = new AdEaseLoad(this);
        MainApplication.getInstance().LogFirebaseEvent("1", getClass().getSimpleName());
        ReteriveNotifiaction();
        // Created on the main thread in onCreate, so the Runnable runs on the main looper about
        // 1000 ms later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdsPref.IsFirstTime(SplashView.this)) {
                    if (NetworkChecker.isConnected()) {
                        // This branch does not navigate by itself; going on from here is left to
                        // GDPRHandler, which receives this activity.
                        new GDPRHandler(SplashView.this);
                    } else {
                        FetchPrimaryViews();
                    }
                } else {
                    LoadMethodScreen();
                }
            }
        },1000);

    }

    public void LoadMethodScreen() {
        if (NetworkChecker.isConnected()) {
          // A lifetime purchase or an active subscription skips the interstitial and goes straight
          // on.
          if (ConstantAds.isLifeTimePurchase() || ConstantAds.isSubScribe()) {
            FetchPrimaryViews();
          }
          else {
            LoadFetchSplashInter();
          }
        } else {
          // Marked before navigating because no ad will be shown offline.
          AdsClose = true;
          FetchPrimaryViews();
        }
    }

    private void LoadFetchSplashInter() {
        // Skip the interstitial when the user has refused ad consent
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A run of zeros, one per refused purpose, skips the ad. A missing key reads as "null" and
        // the ad is loaded.
        String purposeConsents = sharedPref.getString("IABTCF_PurposeConsents","null");
        // Only a string made entirely of zeros skips the ad. "000" skips it, while "0110" or the
        // "null" default loads it.
        boolean isConsent = !purposeConsents.matches("0+");
        if (!isConsent){
            FetchPrimaryViews();
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.SPLASH_INTER_ID), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // Navigation starts and the splash finishes before show() is called, so the ad
                    // appears with the next screen already launched.
                    FetchPrimaryViews();
                    mInterstitialAd = interstitialAd;
                    mInterstitialAd.show(SplashView.this);
                    // Registered after show(); its only effect is to set AdsClose once the ad is
                    // dismissed.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            AdsClose = true;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // A failed load still navigates, so the splash does not stay on screen.
                    mInterstitialAd = null;
                    FetchPrimaryViews();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
    }

    private void ReteriveNotifiaction() {
        // Notification channels exist only from API 26, and creating one again with the same id
        // leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default_notification_channel_id", "default_notification_channel_name", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        AppSetIdClient appSetIdClient = AppSet.getClient(getApplicationContext());
        appSetIdClient.getAppSetIdInfo().addOnSuccessListener(appSetIdInfo -> {
            appSetIdInfo.getScope();
            appSetIdInfo.getId();
        });
    }

    public void FetchPrimaryViews() {
        // The intro takes precedence over both other targets; the return stops a second
        // startActivity.
        if (AdsPref.IsFirstTimeIntro(this)) {
            startActivity(new Intent(this, IntroFirstView.class));
            finish();
            return;
        }
        // A true "Biometric" preference routes through BiometricLoginView; any other value goes to
        // PrimaryScreen.
        if (PrefUtils.getInstance().getBoolean("Biometric")){
            startActivity(new Intent(this, BiometricLoginView.class));
            finish();
        }else {
            startActivity(new Intent(this, PrimaryScreen.class));
            finish();
        }
    }
}
