/*
 * Static helpers shared by activities, plus global flags and preference key names. setScreenLan
 * and setLTR_RTL both read the saved "lang" preference: one applies the matching Locale to the
 * activity's resources, the other sets its layout direction. setSSFlag mirrors AdsPref's
 * screenshot flag onto the window. isSubScribe and isLifeTimePurchase reload purchase state from
 * PrefUtils and cache it in static fields. The methods that touch resources or the window take
 * effect on the given activity only, so each activity has to call them itself, normally before its
 * views are built.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;

import java.util.Locale;

public class ConstantAds {
    public final static String PREF_KEY_TOKEN_COUNT = "next_token_orders";

    public final static String PREFS_NAME = "auths";
    public static String APP_URL ="";
    public static String APP_KEY ="";
    public static final String IS_SUBSCRIBE = "IS_SUBSCRIBE";
    public static final String IS_LIFE_TIME_PURCHASED = "IS_LIFE_TIME_PURCHASED";
    public static final String Rate_Bar_Date = "RateBarDate";
    /**
     * Mutable, process-wide statics: any class can change them, and they reset when the process
     * restarts.
     */
    public static int position = 0;
    public static boolean ISLifeTimeAdsEnable = false;
    public static boolean ISSubScribeEnable = false;

    public static Configuration config;
    public static Locale locale;

    public static void setScreenLan(Activity activity) {
        config = activity.getResources().getConfiguration();
        String[] languages = {
                "en", "in", "bn", "ca", "zh", "fr", "de", "hi", "it", "ja",
                "ko", "pt", "ru", "si", "es", "th", "vi", "pt-PT", "pt-BR", "es-MX"
        };

        String languageCode = PrefUtils.getInstance().getString("lang", "system");
        Log.e("ConstantAds", "setScreenLan: " + languageCode);

        // The "system" choice is resolved to the device language only if that language is in the
        // supported list, otherwise to English. For example, a device set to "fr" gives "fr" and
        // one set to "ar" falls back to "en". getLanguage() returns only the bare language part,
        // so only the region-free entries of the list can match here.
        if (languageCode.equals("system")) {
            String systemLang = Resources.getSystem().getConfiguration().locale.getLanguage();
            boolean supported = false;
            for (String lang : languages) {
                if (lang.equals(systemLang)) {
                    supported = true;
                    languageCode = systemLang;
                    break;
                }
            }
            if (!supported) {
                languageCode = "en"; // fallback
            }
        }

        // Apply locale
        locale = getLocale(languageCode);
        // Changes the default Locale for the whole process, not just for this activity.
        Locale.setDefault(locale);
        config.locale = locale;
        // updateConfiguration changes the base context's resources in place, so strings loaded
        // after this call come out in the new language; views that were already inflated keep
        // their text.
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());

        Log.e("ConstantAds", "setScreenLan: applied lang = " + languageCode);
    }

    /**
     * Turns the stored code into a Locale: the three region codes are split, so "pt-BR" becomes
     * Locale("pt", "BR"), while any other code such as "fr" becomes a language-only Locale("fr").
     */
    private static Locale getLocale(String languageCode) {
        if (languageCode.equals("system")) {
            return Resources.getSystem().getConfiguration().locale;
        }
        switch (languageCode) {
            case "pt-PT":
                return new Locale("pt", "PT");
            case "pt-BR":
                return new Locale("pt", "BR");
            case "es-MX":
                return new Locale("es", "MX");
            default:
                return new Locale(languageCode);
        }
    }


    /**
     * FLAG_SECURE blocks screenshots and screen recording and blanks the window in the recent-apps
     * view; the flag is cleared when screenshots are allowed, which is the default.
     */
    public static void setSSFlag(Activity activity){
        if(AdsPref.isSSAllowed(activity)){
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static boolean isSubScribe(){
        // Returns the stored value and, as a side effect, caches it in ISSubScribeEnable; the
        // field is only refreshed when this method runs.
        return ISSubScribeEnable = PrefUtils.getInstance().getBoolean(ConstantAds.IS_SUBSCRIBE);
    }
    public static boolean isLifeTimePurchase(){
        // Reads the lifetime purchase flag the same way and caches it in ISLifeTimeAdsEnable.
        return ISLifeTimeAdsEnable = PrefUtils.getInstance().getBoolean(ConstantAds.IS_LIFE_TIME_PURCHASED);
    }
    public static void setTheme() {
        if (PrefUtils.getInstance().getBoolean("nightTheme")) {

            // setDefaultNightMode applies to the whole app, and AppCompat recreates any started
            // activities that are affected by the change.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

    }
    /**
     * Counts a network only if the active one reports a Wi-Fi or cellular transport, so an
     * Ethernet-only connection returns false. Calling getActiveNetwork requires the
     * ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        if (null == network) return false;
        NetworkCapabilities activeNetwork = connectivityManager.getNetworkCapabilities(network);
        return null != activeNetwork
                && (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }
    public static void setLTR_RTL(Activity activity){
        String languageCode = PrefUtils.getInstance().getString("lang","system");

        // Only a saved choice of exactly "ar" gives right-to-left; "system" and every other code
        // give left-to-right, whatever the device language is.
        if (languageCode != null && languageCode.equals("ar")){
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else {
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
