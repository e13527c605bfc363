// Stand-in for Google Mobile Ads: never fills.
package com.google.android.gms.ads;

/**
 * Both methods do nothing by default; subclasses override the ones they need.
 */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
