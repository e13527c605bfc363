/*
 * Checks the launch path twice on the same app data: the first start goes from splash through the
 * intro to the main screen, which shows its panel for no codes, and the second start skips the
 * intro so the splash hands straight to the main screen.
 */
package com.minelix.app.twofa.otp.code.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.minelix.app.twofa.otp.code.generate.Activity.IntroFirstView;
import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.Activity.SplashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Splash, consent and intro on the first start; straight to the main screen after. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartRunsIntroThenLaterStartsOpenMainScreen() {
        Context context = AppHost.prepare();
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        Activity splash = AppHost.open(AppHost.launcher(context));
        assertTrue(splash instanceof SplashView);
        AppHost.idle(1500);
        Activity intro = AppHost.open(AppHost.next(splash));
        assertTrue(intro instanceof IntroFirstView);
        // Three taps on the step button walk the intro's pages; after the third the intro has
        // started the main screen, which the next line opens.
        for (int page = 0; page < 3; page++) {
            intro.findViewById(R.id.rel_step).performClick();
        }
        Activity main = AppHost.open(AppHost.next(intro));
        assertTrue(main instanceof PrimaryScreen);
        // AppHost.await polls the condition instead of asserting once, since the panel's
        // visibility is not yet final when the screen opens.
        AppHost.await(() -> main.findViewById(R.id.rlw_not_added_code).getVisibility() == View.VISIBLE);

        Activity again = AppHost.open(AppHost.launcher(context));
        AppHost.idle(1500);
        assertEquals(PrimaryScreen.class.getName(), AppHost.next(again).getComponent().getClassName());
    }
}
