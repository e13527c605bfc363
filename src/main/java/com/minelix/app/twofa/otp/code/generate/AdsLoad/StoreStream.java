/*
 * Static helpers that start outside activities from a given activity. Link openers go through
 * openLink, which catches ActivityNotFoundException and only prints it, so nothing happens when no
 * app can open the link. Rating first tries the store app's market scheme and falls back to the
 * store web page. Sharing sends plain text through a system chooser.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.minelix.app.twofa.otp.code.generate.R;

/**
 * Links out of the app: store page, developer page, privacy policy, terms, sharing.
 */
public class StoreStream {
    /**
     * The package name is appended to this prefix to form the app's store page address.
     */
    private static final String STORE_WEB = "https://play.google.com/store/apps/details?id=";
    private static final String TERMS_URL = "https://app-support.example/terms";

    public static void onPrivacyPolicyOpen(Activity activity) {
        openLink(activity, activity.getString(R.string.privacy_url));
    }

    public static void onTermOfUse(Activity activity) {
        openLink(activity, TERMS_URL);
    }

    public static void onMoreApps(Activity activity) {
        openLink(activity, activity.getString(R.string.more_app_link));
    }

    public static void OnShareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, STORE_WEB + activity.getPackageName());
        // Wrapped in a chooser, so the user picks the target app each time even when a default is
        // set.
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_with_friends)));
    }

    /**
     * The store app first; without one, the store's web page.
     */
    public static void OnRateToApp(Activity activity) {
        try {
            // The market scheme is handled only by an installed store app; with none, this throws
            // and the catch opens the web page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            openLink(activity, STORE_WEB + activity.getPackageName());
        }
    }

    private static void openLink(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // The failure is only printed to the log, so the user sees no message.
            e.printStackTrace();
        }
    }
}
