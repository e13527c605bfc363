// Stand-in for Google Mobile Ads: never fills.
package com.google.android.gms.ads;

/**
 * Both methods do nothing by default; subclasses override the ones they need and call super.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
