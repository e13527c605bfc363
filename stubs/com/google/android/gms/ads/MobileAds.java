// Stand-in for Google Mobile Ads: never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.i("Ads", "Mobile Ads initialized for " + context.getPackageName() + "; no ad will fill");
    }
}
