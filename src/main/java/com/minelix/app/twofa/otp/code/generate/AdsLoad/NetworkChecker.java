/*
 * Static shortcut that asks ConstantAds whether a network is available, using the application
 * object.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

public class NetworkChecker {
    public static boolean isConnected() {
        return ConstantAds.isNetworkAvailable(MainApplication.getInstance());
    }
}
