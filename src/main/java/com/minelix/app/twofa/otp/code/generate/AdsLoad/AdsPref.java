/*
 * Keeps three yes/no flags (first run, first intro, screenshots allowed) in the private
 * preferences file "userPref", always opened through the application context. Every getter returns
 * true when its key has never been written, so a fresh install reads as a first run, with the
 * intro not yet seen and screenshots allowed. The setters overwrite a single key each.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsPref {
    static final String MyPref = "userPref";
    static final String IS_FIRST_TIME = "IS_FIRST_TIME";
    static final String IS_FIRST_TIME_INTRO = "IS_FIRST_TIME_INTRO";
    private static final String ALLOW_SCREENSHOT_KEY = "allowScreenshot";

    public static boolean IsFirstTime(Context context) {
        SharedPreferences s = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        return s.getBoolean(IS_FIRST_TIME, true);
    }

    public static void setFirstTime(Context context, boolean isFirstTime) {
        SharedPreferences s = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        editor.putBoolean(IS_FIRST_TIME, isFirstTime);
        // apply() updates the in-memory value at once and writes to disk in the background, so an
        // IsFirstTime call right after this already sees the new value.
        editor.apply();
    }

    public static boolean IsFirstTimeIntro(Context context) {
        SharedPreferences s = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        return s.getBoolean(IS_FIRST_TIME_INTRO, true);
    }

    public static void setFirstTimeIntro(Context context, boolean isFirstTime) {
        SharedPreferences s = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        editor.putBoolean(IS_FIRST_TIME_INTRO, isFirstTime);
        // Unlike the other setters, commit() writes to disk synchronously on the calling thread;
        // its boolean success result is ignored here.
        editor.commit();
    }



    public static boolean isSSAllowed(Context context) {
        SharedPreferences s = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        // Defaulting to true means screenshots stay allowed until setSSAllowed(context, false) is
        // stored; ConstantAds.setSSFlag turns this value into the window's secure flag.
        return s.getBoolean(ALLOW_SCREENSHOT_KEY, true);
    }

    public static void setSSAllowed(Context context, boolean isSet) {
        SharedPreferences s = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        editor.putBoolean(ALLOW_SCREENSHOT_KEY, isSet);
        editor.apply();
    }

}
