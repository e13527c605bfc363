/*
 * Loads the native library "MakSekure" once, when the class is first used, and declares three
 * methods that are implemented in that library.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import android.content.Context;

public class LoadMakSekure {
    Context mContext;

    static {
        System.loadLibrary("MakSekure");
    }

    public LoadMakSekure(Context context) {
        mContext = context;
    }

    public native String MitAdsService();

    public native String abcde(String searchString,int situation);

    public native String text();


}
