package com.minelix.app.twofa.otp.code.generate;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.minelix.app.twofa.otp.code.generate.Activity.IntroFirstView;
import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup.GoogleCloud_Activity;
import com.minelix.standin.DriveServer;
import com.minelix.standin.GuideServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.UUID;

/**
 * The start example (mvn -B -ntp test -Dtest=StartApp): starts the stand-in servers and points the
 * app's settings at them, starts the app in Robolectric as Android does, from the manifest's
 * application class and launcher activity, follows the screens it opens and prints the main
 * screen's texts; then starts it a second time on the same app data.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws IOException {
        String key = UUID.randomUUID().toString();
        ConstantAds.APP_KEY = key;
        ConstantAds.APP_URL = GuideServer.start(key);
        GoogleCloud_Activity.DRIVE_ROOT_URL = DriveServer.start();
        System.out.println("guide server " + ConstantAds.APP_URL + ", Drive server " + GoogleCloud_Activity.DRIVE_ROOT_URL);
        Context context = AppHost.prepare();
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        System.out.println("== first start");
        Activity screen = run(context);
        System.out.println("main screen texts: " + AppHost.visibleTexts(screen.getWindow().getDecorView()));
        System.out.println("== second start");
        run(context);
    }

    /** Launches the app and follows the screens it opens until the main screen is up. */
    static Activity run(Context context) {
        Activity screen = AppHost.open(AppHost.launcher(context));
        System.out.println("screen: " + screen.getClass().getSimpleName());
        while (!(screen instanceof PrimaryScreen)) {
            AppHost.idle(1500);
            if (screen instanceof IntroFirstView) {
                for (int page = 0; page < 3; page++) {
                    screen.findViewById(R.id.rel_step).performClick();
                    AppHost.idle(500);
                    System.out.println("  intro tap: " + AppHost.visibleTexts(screen.findViewById(R.id.rel_step)));
                }
            }
            Intent next = AppHost.next(screen);
            if (next == null) {
                throw new IllegalStateException(screen.getClass().getSimpleName() + " opened no screen");
            }
            screen = AppHost.open(next);
            System.out.println("screen: " + screen.getClass().getSimpleName());
        }
        return screen;
    }
}
