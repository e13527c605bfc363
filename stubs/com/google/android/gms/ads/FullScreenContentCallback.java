// Stand-in for Google Mobile Ads: never fills.
package com.google.android.gms.ads;

/**
 * All methods do nothing by default; subclasses override the ones they need and call super.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
