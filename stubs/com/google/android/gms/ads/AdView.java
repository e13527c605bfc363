// Stand-in for Google Mobile Ads: never fills, so the banner view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The listener is read when the failure is delivered, so one set right after loadAd still
     * hears it.
     */
    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "Banner " + adUnitId + " (" + adSize + ") requested");
        NoFill.report(error -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }
}
