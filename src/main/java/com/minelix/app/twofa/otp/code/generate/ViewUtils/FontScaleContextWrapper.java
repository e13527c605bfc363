/*
 * Wraps a Context so each getResources call resets the font scale to 1.0, making text sizes ignore
 * the system font size setting. updateConfiguration changes the shared Resources object itself.
 */
package com.minelix.app.twofa.otp.code.generate.ViewUtils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

public class FontScaleContextWrapper extends ContextWrapper {

    public FontScaleContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration(res.getConfiguration());

        config.fontScale = 1.0f;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
