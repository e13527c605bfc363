/*
 * Drives the app under Robolectric from the main screen into the purchase screen, the offer dialog
 * and the ad points, checking what each shows and that billing flows are launched but not
 * completed unless the fake store already owns a product. Main screens come from
 * mainScreen(Context), which reaches PrimaryScreen through the splash with the first-time flags
 * cleared. The instance helper keeps that controller in shown, so unpaid() can destroy it and
 * clear owned products after each test. Paid state is read only through ConstantAds' two flags,
 * which the purchase screen sets from what TestPurchases reports as owned. Ad behaviour is probed
 * through static counters set before a screen opens, and through tapGuide, which treats a
 * ProgressDialog as an interstitial attempt.
 */
package com.minelix.app.twofa.otp.code.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.TestPurchases;
import com.google.gson.Gson;
import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.Activity.PurchaseView;
import com.minelix.app.twofa.otp.code.generate.Activity.SocialAccGuideView;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdEaseLoad;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdEaseLoadBackup;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdEaseModel;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdsPref;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.BillingManager;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.DialogBox.OfferDialog;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Purchase screen and offer, ads, and the rule that only billing sets the paid flags. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAdsTest {
    /**
     * Main-screen controller opened by a test through mainScreen(); it stays null in tests that
     * build only the purchase screen, which is why unpaid() checks it.
     */
    private ActivityController<PrimaryScreen> shown;

    /**
     * Runs after every test: TestPurchases.set() with no ids leaves the fake store owning nothing,
     * so a product owned in one test cannot mark the next test as paid.
     */
    @After
    public void unpaid() {
        TestPurchases.set();
        if (shown != null) {
            // Off the app bus, so later tests' accounts do not reach this screen.
            shown.pause().stop().destroy();
        }
    }

    /** A later start: splash, then the main screen. */
    static ActivityController<PrimaryScreen> mainScreen(Context context) {
        // Both first-time flags set to false make the splash lead straight to PrimaryScreen, not
        // to the intro that QrInputTest's first start taps through; RateExitTest reuses this
        // method for its own main screens.
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AdsPref.setFirstTime(context, false);
        AdsPref.setFirstTimeIntro(context, false);
        Activity splash = AppHost.open(AppHost.launcher(context));
        AppHost.idle(1500);
        // setup() takes the main screen through create, start and resume with the intent the
        // splash started, so whatever it starts on its own, such as the purchase screen after an
        // ad-less splash, is already queued when it returns.
        return Robolectric.buildActivity(PrimaryScreen.class, AppHost.next(splash)).setup();
    }

    private PrimaryScreen mainScreen() {
        // Kept in the field so unpaid() can tear the screen down.
        shown = mainScreen(AppHost.prepare());
        return shown.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Paid means either flag, lifetime or subscription; the tests assert it stays false whenever
     * billing was only reached.
     */
    private static boolean paid() {
        return ConstantAds.isLifeTimePurchase() || ConstantAds.isSubScribe();
    }

    @Test
    public void purchaseScreenShowsPricesTogglesPlansAndNeverPays() {
        PrimaryScreen main = mainScreen();
        Context context = main.getApplicationContext();
        // imw_advert is the way into the purchase screen; AppHost.next reads the intent the click
        // started and AppHost.open brings up that activity.
        main.findViewById(R.id.imw_advert).performClick();
        PurchaseView purchase = (PurchaseView) AppHost.open(AppHost.next(main));
        AppHost.idle(100);
        assertEquals("$41.99", text(purchase, R.id.txtYearPrice));
        assertEquals("3-day free trial", text(purchase, R.id.txtDaystrial));
        assertEquals("$99.99", text(purchase, R.id.txtLifetimePrice));

        // Choosing a plan flips the two public flags and relabels the button: lifetime reads
        // "Start plan", yearly "Start free trial"; each img_getplan click starts a billing flow
        // for the plan selected at that moment.
        purchase.findViewById(R.id.lay_lifetime_purchase).performClick();
        assertTrue(purchase.isLifetimeSelected && !purchase.isYearlySelected);
        assertEquals("Start plan", text(purchase, R.id.txt_start_plan));
        purchase.findViewById(R.id.img_getplan).performClick();
        purchase.findViewById(R.id.lay_yearly_purchase).performClick();
        assertTrue(purchase.isYearlySelected && !purchase.isLifetimeSelected);
        assertEquals("Start free trial", text(purchase, R.id.txt_start_plan));
        purchase.findViewById(R.id.img_getplan).performClick();
        // Restoring with nothing owned must only toast "No purchase found" and set no flag.
        purchase.findViewById(R.id.txt_restoreplan).performClick();
        AppHost.idle(100);
        // Both flows reached billing, the yearly one with the trial offer whose price is shown; neither paid.
        String flows = ShadowLog.getLogsForTag("BillingClient").toString();
        // flows is passed as the assertion message, so a failure prints every BillingClient log
        // line seen.
        assertTrue(flows, flows.contains("lifetime_premium (offer null)") && flows.contains("yearly_premium (offer yearly-trial)"));
        assertEquals("No purchase found", ShadowToast.getTextOfLatestToast());
        assertFalse(paid());

        purchase.findViewById(R.id.txt_privacy).performClick();
        // Privacy must open exactly the privacy_url string, while terms is only checked to be an
        // https ACTION_VIEW link.
        assertEquals(context.getString(R.string.privacy_url), AppHost.next(purchase).getDataString());
        purchase.findViewById(R.id.txt_terms).performClick();
        Intent terms = AppHost.next(purchase);
        assertTrue(Intent.ACTION_VIEW.equals(terms.getAction()) && terms.getDataString().startsWith("https://"));
        // Closing with the X finishes the screen without setting showOfferAfterPurchase, unlike
        // the back press after the splash in purchaseScreenOpensOnceAfterSplashForUnpaidUsers.
        purchase.findViewById(R.id.imgClose).performClick();
        assertTrue(purchase.isFinishing());
        assertFalse(PrefUtils.getInstance().getBoolean("showOfferAfterPurchase"));
    }

    @Test
    public void buyWithNoProductSaysUnableToInitiate() {
        Context context = AppHost.prepare();
        // Built without a main screen, so shown stays null and unpaid() skips the teardown.
        PurchaseView purchase = Robolectric.buildActivity(PurchaseView.class).setup().get();
        // A manager whose store has not answered yet holds no product.
        MainApplication.manager = new BillingManager(context);
        // The tap finds no product on the replacement manager; the message is looked for among all
        // visible texts of the window, not as a toast.
        purchase.findViewById(R.id.img_getplan).performClick();
        AppHost.idle(100);
        assertTrue(AppHost.visibleTexts(purchase.getWindow().getDecorView()).contains("Unable to initiate purchase"));
    }

    @Test
    public void purchaseScreenOpensOnceAfterSplashForUnpaidUsers() {
        Context context = AppHost.prepare();
        // Offline, the splash closes without an ad and raises AdsClose.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shown = mainScreen(context);
        // The first intent the main screen starts by itself after an ad-less splash is the
        // purchase screen.
        Intent purchase = AppHost.next(shown.get());
        assertEquals(PurchaseView.class.getName(), purchase.getComponent().getClassName());
        // Backing out of that screen sets showOfferAfterPurchase, and with the flag set a later
        // resume starts nothing, so the screen appears only once.
        AppHost.open(purchase).onBackPressed();
        assertTrue(PrefUtils.getInstance().getBoolean("showOfferAfterPurchase"));
        shown.pause().resume();
        assertNull(AppHost.next(shown.get()));
    }

    @Test
    public void offerDialogFromMainScreenShowsTrialOfferAndNeverPays() {
        PrimaryScreen main = mainScreen();
        // The lottie view opens the offer; the dialog shows 30% off and the same $41.99 yearly
        // price as the purchase screen.
        main.findViewById(R.id.offer_lottie).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof OfferDialog && offer.isShowing());
        assertEquals("30% OFF", ((TextView) offer.findViewById(R.id.txtOfferPercent)).getText().toString());
        assertEquals("(Billed yearly $41.99)", ((TextView) offer.findViewById(R.id.txtOfferPrice)).getText().toString());
        // Get offer starts the same yearly-trial flow as the purchase screen's yearly plan, again
        // without paying.
        offer.findViewById(R.id.rlGetOffer).performClick();
        AppHost.idle(100);
        assertTrue(ShadowLog.getLogsForTag("BillingClient").toString().contains("yearly_premium (offer yearly-trial)"));
        assertFalse(paid());
        offer.findViewById(R.id.iv_close).performClick();
        assertFalse(offer.isShowing());
    }

    /** Taps the main screen's guide icon; true when the guide opened, after any ad attempt. */
    private static boolean tapGuide(PrimaryScreen main, boolean expectAdAttempt) throws InterruptedException {
        main.findViewById(R.id.imw_icGuide).performClick();
        // The latest dialog after the tap tells whether an ad was tried: a ProgressDialog when it
        // was; null or another kind when not, since instanceof is false for null.
        AppHost.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(expectAdAttempt, dialog instanceof ProgressDialog);
        Intent next = AppHost.next(main);
        // The reachability ping runs on a worker thread: let it or the timeout answer.
        for (int i = 0; next == null && i < 40; i++) {
            Thread.sleep(25);
            AppHost.idle(100);
            next = AppHost.next(main);
        }
        // Whatever the outcome, no dialog may be left showing; reset() clears Robolectric's record
        // so the next call's getLatestDialog sees only its own tap.
        assertFalse(dialog != null && dialog.isShowing());
        ShadowDialog.reset();
        return next != null && SocialAccGuideView.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void everySecondTapTriesAnInterstitialAndNavigationGoesOn() throws InterruptedException {
        // Set before the screen opens; with a count of 1 the four taps below alternate: no
        // attempt, attempt, no attempt, attempt.
        AdEaseLoad.countingNormal = 1;
        PrimaryScreen main = mainScreen();
        FrameLayout banner = main.findViewById(R.id.adFrameLayout);
        // For an unpaid user the banner frame holds one child that is itself empty; paid users and
        // refused consent get no child at all.
        assertEquals(1, banner.getChildCount());
        assertEquals(0, ((FrameLayout) banner.getChildAt(0)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imw_advert).getVisibility());

        assertTrue(tapGuide(main, false));
        assertTrue(tapGuide(main, true));
        assertTrue(tapGuide(main, false));
        assertTrue(tapGuide(main, true));

        // The other loader's password flow: its attempt ends with the dialog gone and its own
        // counter restarted; a show type of "0" from the ad server loads no banner.
        AdEaseLoadBackup other = new AdEaseLoadBackup(main);
        AdEaseLoadBackup.countingNormalPwd = 2;
        boolean[] done = {false};
        other.Load_Inter_Count_Pwd(main, () -> done[0] = true);
        // A real 200 ms sleep, then await until the callback has set done.
        Thread.sleep(200);
        AppHost.await(() -> done[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, AdEaseLoadBackup.countingNormalPwd);
        other.getOnlineId(new Gson().fromJson("{\"ads\":\"0\"}", AdEaseModel.class));
        FrameLayout frame = new FrameLayout(main);
        other.loadBanner(main, frame);
        assertEquals(0, frame.getChildCount());
    }

    /** A refusal of every purpose is stored as a run of zeros: no banner and no interstitial. */
    @Test
    public void refusedConsentShowsNoAds() throws InterruptedException {
        Context context = AppHost.prepare();
        AdEaseLoad.countingNormal = 1;
        // Ten zero characters, one per purpose, every one refused.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_PurposeConsents", "0000000000").apply();
        shown = mainScreen(context);
        // Zero children here, where an unpaid user with consent gets one empty container.
        assertEquals(0, ((FrameLayout) shown.get().findViewById(R.id.adFrameLayout)).getChildCount());
        // Same countingNormal of 1 as in everySecondTapTriesAnInterstitialAndNavigationGoesOn, yet
        // the second tap shows no progress dialog, and the guide still opens.
        assertTrue(tapGuide(shown.get(), false));
        assertTrue(tapGuide(shown.get(), false));
    }

    @Test
    public void onlyBillingSetsPaidFlagsAndPaidUsersSeeNoAds() throws InterruptedException {
        Context context = AppHost.prepare();
        AdEaseLoad.countingNormal = 1;
        // A stale subscription flag is written directly, while the fake store owns only the
        // lifetime product.
        PrefUtils.getInstance().putBoolean(ConstantAds.IS_SUBSCRIBE, true);
        TestPurchases.set(context.getString(R.string.PURCHASE_ID));
        // The purchase screen asks billing on resume: a stale flag goes, an owned product counts.
        ActivityController<PurchaseView> purchase = Robolectric.buildActivity(PurchaseView.class).setup();
        AppHost.idle(100);
        assertTrue(ConstantAds.isLifeTimePurchase());
        assertFalse(ConstantAds.isSubScribe());

        PrimaryScreen main = mainScreen();
        // Paid: the purchase entry is hidden and the banner frame gets no child.
        assertEquals(View.GONE, main.findViewById(R.id.imw_advert).getVisibility());
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.adFrameLayout)).getChildCount());
        assertTrue(tapGuide(main, false));
        assertTrue(tapGuide(main, false));
        // Even with countingNormal at 2, the backup loader runs the callback before returning and
        // shows no dialog.
        AdEaseLoadBackup.countingNormal = 2;
        boolean[] done = {false};
        new AdEaseLoadBackup(main).Load_Inter_Count(main, () -> done[0] = true);
        assertTrue(done[0]);
        assertNull(ShadowDialog.getLatestDialog());

        // The store now owns only the yearly product; resuming and restoring moves the flags
        // across, so the user ends up subscribed and no longer lifetime.
        TestPurchases.set(context.getString(R.string.YEARLY_PURCHASE_ID));
        purchase.pause().resume();
        purchase.get().findViewById(R.id.txt_restoreplan).performClick();
        AppHost.idle(100);
        assertEquals("Purchase restored", ShadowToast.getTextOfLatestToast());
        assertTrue(ConstantAds.isSubScribe());
        assertFalse(ConstantAds.isLifeTimePurchase());
    }
}
