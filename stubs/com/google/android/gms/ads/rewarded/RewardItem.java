// Stand-in for Google Mobile Ads: never fills, so no reward is ever earned.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
