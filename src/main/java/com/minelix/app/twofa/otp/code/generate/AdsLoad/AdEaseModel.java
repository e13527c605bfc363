/*
 * Holds seven string fields of ad settings that are read only through getters. No setter or
 * constructor assigns them, so they stay null unless a reflective converter fills them by field
 * name, such as the Gson converter that AdsApiClient installs.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

/**
 * Ad configuration returned by getAdDetails.
 */
public class AdEaseModel {
    private String packagename;
    private String interstitial;
    private String splash1;
    private String banner;
    private String appopen;
    private String adClick;
    private String ads;

    public String getPackagename() {
        return packagename;
    }

    public String getInterstitial() {
        return interstitial;
    }

    public String getSplash1() {
        return splash1;
    }

    public String getBanner() {
        return banner;
    }

    public String getAppopen() {
        return appopen;
    }

    public String getAdClick() {
        return adClick;
    }

    public String getAds() {
        return ads;
    }

    /**
     * Prints every field by name; null fields appear as "null".
     */
    @Override
    public String toString() {
        return "AdEaseModel{packagename=" + packagename + ", interstitial=" + interstitial + ", splash1=" + splash1
                + ", banner=" + banner + ", appopen=" + appopen + ", adClick=" + adClick + ", ads=" + ads + "}";
    }
}
