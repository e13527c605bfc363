package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Built on every call, so a changed ConstantAds.APP_URL takes effect at once.
 */
public class AdsApiClient {
    public static Retrofit getClient() {
        // Callbacks run on the main thread, where the screens handle them. Retrofit picks that
        // by itself only when it finds a Dalvik VM.
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(ConstantAds.APP_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build();
    }
}
