/*
 * Drives the settings screen and the biometric lock through Robolectric, reaching screens the way
 * a user would or building one directly. Screens are chained through AppHost: a click or a delay
 * makes one screen start another, AppHost.next reads the intent it started and AppHost.open brings
 * that intent up, so a test can also check an intent without opening it. Device state is faked
 * with Robolectric shadows for the biometric sensor, the network and granted permissions, and the
 * app's stored choices are read back through PrefUtils. The consent test flag, AppCompat's set of
 * open screens and the default night mode are static and outlive a test in this JVM, so the
 * teardown resets all three after each test.
 */
package com.minelix.app.twofa.otp.code.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ump.UserMessagingPlatform;
import com.minelix.app.twofa.otp.code.generate.Activity.BiometricLoginView;
import com.minelix.app.twofa.otp.code.generate.Activity.ImportExportView;
import com.minelix.app.twofa.otp.code.generate.Activity.OtherOptionsView;
import com.minelix.app.twofa.otp.code.generate.Activity.PasswordMainView;
import com.minelix.app.twofa.otp.code.generate.Activity.PasswordMakerView;
import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.Activity.PurchaseView;
import com.minelix.app.twofa.otp.code.generate.Activity.SocialAccGuideView;
import com.minelix.app.twofa.otp.code.generate.Activity.SplashView;
import com.minelix.app.twofa.otp.code.generate.Activity.TokenBackup_Activity;
import com.minelix.app.twofa.otp.code.generate.Activity.TutorialView;
import com.minelix.app.twofa.otp.code.generate.Activity.ViewpagerScreen;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdEaseLoad;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdsPref;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Locale;

/** Settings and the biometric lock at start, with the language and consent rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void back() throws Exception {
        UserMessagingPlatform.setTestPrivacyOptionsRequired(false);
        // Clearing the screens before the night-mode reset keeps setDefaultNightMode from
        // recreating this test's leftover screens.
        forgetOpenScreens();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * A night mode change recreates every screen AppCompat knows; on a device the screens of
     * earlier tests in this JVM would be gone.
     */
    static void forgetOpenScreens() throws Exception {
        // sActivityDelegates is a private static field of AppCompatDelegate, reached by
        // reflection; if the AppCompat in use has no field of that name, getDeclaredField throws
        // NoSuchFieldException and the caller fails.
        Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        open.setAccessible(true);
        ((Collection<?>) open.get(null)).clear();
    }

    /** Starts the app as a person does and opens the settings from the main screen's menu. */
    static Activity settings() {
        Context context = AppHost.prepare();
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // StartApp.run follows splash and intro until the main screen is up, so each call to
        // settings() costs a full start of the app.
        Activity main = StartApp.run(context);
        main.findViewById(R.id.imw_menus).performClick();
        return AppHost.open(AppHost.next(main));
    }

    static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // The 1000 ms wait lets a screen that starts its target after a delay, not within the
        // click itself, do so before the intent is read; without it next could still be null.
        AppHost.idle(1000);
        return AppHost.open(AppHost.next(screen));
    }

    static void canAuthenticate(boolean can) {
        // Robolectric's shadow of the BiometricManager service decides what canAuthenticate
        // returns to the app, so this switches the device between having and lacking a usable
        // sensor.
        ShadowBiometricManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(can);
    }

    @Test
    public void screenshotAndDarkThemeSwitches() throws Exception {
        AppHost.prepare();
        // Needed before the theme switch below, whose night-mode change would otherwise also reach
        // screens left over from earlier tests.
        forgetOpenScreens();
        ActivityController<OtherOptionsView> screen = Robolectric.buildActivity(OtherOptionsView.class).setup();
        Activity settings = screen.get();
        // The first click turns screenshots off, so the preference reads false and FLAG_SECURE is
        // set; the second click clears the flag again, which assumes the switch starts in the
        // allowed position.
        settings.findViewById(R.id.switchCompat).performClick();
        assertFalse(AdsPref.isSSAllowed(settings));
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        settings.findViewById(R.id.switchCompat).performClick();
        assertEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // The theme switch stores nightTheme and, within 300 ms, finishes the screen and starts it
        // anew; the old controller is then taken through pause, stop and destroy before the new
        // intent is opened, as Android ends a finished screen.
        settings.findViewById(R.id.switchTheme).performClick();
        assertTrue(PrefUtils.getInstance().getBoolean("nightTheme"));
        AppHost.idle(300);
        assertTrue(settings.isFinishing());
        Intent again = AppHost.next(settings);
        screen.pause().stop().destroy();
        Activity recreated = AppHost.open(again);
        assertTrue(recreated instanceof OtherOptionsView);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The recreated screen's own configuration must be night too, not only the global default.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void languagePickedIsStoredOnDoneAndScreensTakeIt() {
        Activity settings = settings();
        Activity language = click(settings, R.id.rlw_Lang);
        RecyclerView list = language.findViewById(R.id.rwRecycleLang);
        // Row 6 is French; picking it alone stores nothing, so the lang key still gives its
        // "system" default until Done writes "fr" together with the position 6.
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals("system", PrefUtils.getInstance().getString("lang", "system"));
        language.findViewById(R.id.imgDone).performClick();
        assertEquals("fr", PrefUtils.getInstance().getString("lang", "system"));
        assertEquals(6, PrefUtils.getInstance().getInt("pos"));

        Activity tutorial = click(settings, R.id.rlw_UseOfHow);
        // The tutorial opened afterwards from the same settings screen carries the French locale,
        // so the choice reaches screens created later.
        assertEquals(Locale.FRENCH, tutorial.getResources().getConfiguration().locale);
    }

    @Test
    public void languageResolution() {
        AppHost.prepare();
        // Japanese is kept as the device language, while Arabic gives English, so the device
        // language does not always carry over.
        RuntimeEnvironment.setQualifiers("ja");
        assertEquals("ja", Robolectric.setupActivity(TutorialView.class).getResources().getConfiguration().locale.getLanguage());
        RuntimeEnvironment.setQualifiers("ar");
        assertEquals("en", Robolectric.setupActivity(TutorialView.class).getResources().getConfiguration().locale.getLanguage());
        // A stored choice wins over the device's Arabic, and a tag with a region such as es-MX
        // becomes language es with country MX.
        PrefUtils.getInstance().putString("lang", "es-MX");
        assertEquals(new Locale("es", "MX"), Robolectric.setupActivity(TutorialView.class).getResources().getConfiguration().locale);
    }

    @Test
    public void biometricSwitchStoresChoiceOnlyWhereDeviceCan() {
        canAuthenticate(true);
        Activity biometric = click(settings(), R.id.bimetric_layout);
        biometric.findViewById(R.id.allow_biometric).performClick();
        assertTrue(PrefUtils.getInstance().getBoolean("Biometric"));
        biometric.findViewById(R.id.disable_biometric).performClick();
        assertFalse(PrefUtils.getInstance().getBoolean("Biometric"));

        // With the sensor gone, choosing allow is refused: the flag stays false and the disable
        // button is checked again.
        canAuthenticate(false);
        biometric.findViewById(R.id.allow_biometric).performClick();
        assertFalse(PrefUtils.getInstance().getBoolean("Biometric"));
        assertTrue(((RadioButton) biometric.findViewById(R.id.disable_biometric)).isChecked());
    }

    @Test
    public void rowsOpenTheirScreensAndLinks() {
        Activity settings = settings();
        assertTrue(click(settings, R.id.backup_layout) instanceof TokenBackup_Activity);
        assertTrue(click(settings, R.id.rlw_ImpExp) instanceof ImportExportView);
        assertTrue(click(settings, R.id.rlw_Manager) instanceof PasswordMainView);
        assertTrue(click(settings, R.id.ll_purchaseview) instanceof PurchaseView);

        settings.findViewById(R.id.rlw_Share).performClick();
        Intent share = AppHost.next(settings);
        // Share goes through a chooser whose EXTRA_INTENT is the ACTION_SEND intent; the rows
        // below open their link as the intent's data.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settings.findViewById(R.id.rlw_More).performClick();
        assertEquals(settings.getString(R.string.more_app_link), AppHost.next(settings).getDataString());
        settings.findViewById(R.id.rlw_Privacy).performClick();
        assertEquals(settings.getString(R.string.privacy_url), AppHost.next(settings).getDataString());
        settings.findViewById(R.id.rlw_Rate).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), AppHost.next(settings).getDataString());
    }

    /** Restored at a later screen, the app has no splash ad loader: entries open without an ad. */
    @Test
    public void entriesOpenWhenTheAdStepFails() {
        Activity settings = settings();
        AdEaseLoad ads = SplashView.adEaseLoad;
        // The loader is static, so the finally block must put it back or later tests in this JVM
        // would run without it.
        SplashView.adEaseLoad = null;
        try {
            settings.findViewById(R.id.rlw_2FGuide).performClick();
            // Only the component of each started intent is checked; these target screens are never
            // opened.
            assertEquals(SocialAccGuideView.class.getName(), AppHost.next(settings).getComponent().getClassName());
            Activity menu = click(settings, R.id.rlw_Manager);
            menu.findViewById(R.id.rq_Generate).performClick();
            assertEquals(PasswordMakerView.class.getName(), AppHost.next(menu).getComponent().getClassName());
            menu.findViewById(R.id.ll_ManagePwd).performClick();
            assertEquals(ViewpagerScreen.class.getName(), AppHost.next(menu).getComponent().getClassName());
        } finally {
            SplashView.adEaseLoad = ads;
        }
    }

    @Test
    public void privacyOptionsRowOnlyWhenConsentRequiresIt() {
        Activity settings = settings();
        assertEquals(View.GONE, settings.findViewById(R.id.rlw_GdprPrivacy).getVisibility());

        UserMessagingPlatform.setTestPrivacyOptionsRequired(true);
        // the row follows the consent status known when the screen opens: the next visit sees it
        Robolectric.setupActivity(OtherOptionsView.class);
        // The 100 ms idle lets the status brought in by the first screen land before the second
        // screen opens and reads it.
        AppHost.idle(100);
        Activity required = Robolectric.setupActivity(OtherOptionsView.class);
        assertEquals(View.VISIBLE, required.findViewById(R.id.rlw_GdprPrivacy).getVisibility());
        required.findViewById(R.id.rlw_GdprPrivacy).performClick();
        AppHost.idle(100);
        Intent restart = AppHost.next(required);
        // The privacy row restarts the app from the splash screen in a fresh task and finishes the
        // settings screen.
        assertEquals(SplashView.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        // Masking with the three flags checks that all of them are set while still allowing the
        // intent other flags.
        assertEquals(flags, restart.getFlags() & flags);
        assertTrue(required.isFinishing());
    }

    @Test
    public void biometricLockAtStart() {
        canAuthenticate(true);
        Activity settings = settings();
        click(settings, R.id.bimetric_layout).findViewById(R.id.allow_biometric).performClick();

        // offline, so no splash ad is tried and the prompt comes up by itself
        shadowOf(settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Launched again on the same app data, the app now finds the biometric flag set, and after
        // 1500 ms the splash hands over to the lock screen instead of the main screen.
        Activity splash = AppHost.open(AppHost.launcher(settings));
        AppHost.idle(1500);
        Activity lock = AppHost.open(AppHost.next(splash));
        assertTrue(lock instanceof BiometricLoginView);
        // After 600 ms the prompt is up with retry still hidden; a lockout error then reveals
        // retry and starts no further screen.
        AppHost.idle(600);
        View retry = lock.findViewById(R.id.retry_biometric);
        assertEquals(View.GONE, retry.getVisibility());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        AppHost.idle(100);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(null, AppHost.next(lock));

        // Retry opens a new prompt session, which the shadow completes successfully, and only then
        // is the main screen started.
        retry.performClick();
        AppHost.idle(100);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppHost.idle(100);
        assertEquals(PrimaryScreen.class.getName(), AppHost.next(lock).getComponent().getClassName());
    }

    @Test
    public void lockOnDeviceThatCannotAuthenticateIsClearedAndStartGoesOn() {
        AppHost.prepare();
        PrefUtils.getInstance().putBoolean("Biometric", true);
        canAuthenticate(false);
        // Opening the lock screen on a device without a usable sensor clears the stored flag and
        // forwards straight to the main screen.
        Activity lock = Robolectric.setupActivity(BiometricLoginView.class);
        assertFalse(PrefUtils.getInstance().getBoolean("Biometric"));
        assertEquals(PrimaryScreen.class.getName(), AppHost.next(lock).getComponent().getClassName());
    }
}
