// Stand-in for Google Mobile Ads: never fills. This is the one answer every ad load gets.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class NoFill {
    public static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {
    }

    /**
     * Reports a no-fill error to the load callback later on the main thread, as the library does.
     */
    public static void report(Consumer<LoadAdError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(
                new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
    }
}
