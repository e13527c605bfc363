package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Built on every call, so a changed ConstantAds.APP_URL takes effect at once.
 */
public class AdsApiClient {
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(ConstantAds.APP_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
