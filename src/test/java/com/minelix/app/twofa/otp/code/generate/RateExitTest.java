/*
 * Checks the rating prompt, the feedback box, the exit sheet and the settings links on a main
 * screen reached through PurchaseAdsTest.mainScreen. Prompt timing is tested without moving the
 * clock: resumeAfter shifts two stored dates back and resumes the screen, returning whatever
 * dialog that resume showed. Feedback outcomes turn on the star count: none keeps the box open,
 * four send mail, five open the store. Each test leaves its controller in main, which close()
 * destroys afterwards.
 */
package com.minelix.app.twofa.otp.code.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.minelix.app.twofa.otp.code.generate.Activity.OtherOptionsView;
import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.DialogBox.FeedbackBox;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Rating prompt and feedback, exit sheet, and StoreStream's links from the settings. */
@RunWith(RobolectricTestRunner.class)
public class RateExitTest {
    /**
     * Set by every test through mainScreen(boolean); close() depends on that.
     */
    private ActivityController<PrimaryScreen> main;

    @After
    public void close() {
        // Off the app bus, so later tests' accounts do not reach this screen.
        main.pause().stop().destroy();
    }

    /** The main screen; with a rating asked before, it runs LoadPopUpRates on resume. */
    private PrimaryScreen mainScreen(boolean askedBefore) {
        Context context = AppHost.prepare();
        // Written before the screen is built, so the screen reads it when it first resumes.
        PrefUtils.getInstance().putBoolean("isRateDialogShowKey", askedBefore);
        main = PurchaseAdsTest.mainScreen(context);
        return main.get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Comes back to the main screen as if the time had passed; the prompt it shows, if any. */
    private Dialog resumeAfter(Duration passed) {
        // Both stored timestamps move back by the same span, which ages them as if the clock had
        // run on; one day subtracts 86,400,000 ms.
        for (String date : new String[]{"current_date", "RateBarDate"}) {
            PrefUtils.getInstance().putLong(date, PrefUtils.getInstance().getLong(date) - passed.toMillis());
        }
        // Cleared first, so the returned dialog is one shown by this resume, or null when none
        // was.
        ShadowDialog.reset();
        main.pause().resume();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratingPromptYesOpensFeedbackAndFiveStarsOpenTheStore() {
        PrimaryScreen screen = mainScreen(true);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Yes swaps the prompt for the feedback box.
        prompt.findViewById(R.id.lin_yes).performClick();
        assertFalse(prompt.isShowing());
        FeedbackBox feedback = (FeedbackBox) ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        // Leaving the screen closes the box unanswered; coming back does not ask again at once.
        assertNull(resumeAfter(Duration.ZERO));
        // Reopened by hand to carry on with the rating.
        feedback.show();

        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(5);
        assertEquals("Rate on the store", text(feedback, R.id.tvw_submit));
        feedback.findViewById(R.id.tvw_submit).performClick();
        assertEquals("market://details?id=" + screen.getPackageName(), AppHost.next(screen).getDataString());
        assertFalse(feedback.isShowing());
    }

    @Test
    public void feedbackStarsChooseMailOrStayOpen() {
        PrimaryScreen screen = mainScreen(false);
        FeedbackBox feedback = new FeedbackBox(screen);
        feedback.show();
        // With no stars set, submit only toasts the five-star hint and the box stays open.
        feedback.findViewById(R.id.tvw_submit).performClick();
        assertEquals(screen.getString(R.string.select_5_star_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(4);
        // At four stars the label is just "Rate", and submit sends a chooser wrapping an
        // ACTION_SEND mail whose selector is mailto:, closing the box.
        assertEquals("Rate", text(feedback, R.id.tvw_submit));
        feedback.findViewById(R.id.tvw_submit).performClick();
        Intent chooser = AppHost.next(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertFalse(feedback.isShowing());
    }

    @Test
    public void ratePromptWaitsTwoDaysAfterLaterAndEndsFifteenDaysAfterTheFirst() {
        mainScreen(true);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // lin_cancel is "later": it closes the prompt and stamps RateBarDate with the current
        // time, checked to within a minute.
        prompt.findViewById(R.id.lin_cancel).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(System.currentTimeMillis(), PrefUtils.getInstance().getLong("RateBarDate"), 60_000);

        // One day later there is no prompt; after another day and a minute, two days and a minute
        // in all, the prompt is back.
        assertNull(resumeAfter(Duration.ofDays(1)));
        Dialog again = resumeAfter(Duration.ofDays(1).plusMinutes(1));
        assertTrue(again.isShowing());
        again.findViewById(R.id.lin_cancel).performClick();
        // Two days after this "later", the first prompt is 15 days old: no prompt any more.
        assertNull(resumeAfter(Duration.ofDays(13)));
    }

    @Test
    public void backShowsExitSheetAndNoClosesIt() {
        PrimaryScreen screen = mainScreen(false);
        screen.onBackPressed();
        AppHost.idle(100);
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("exit_bottom_sheet");
        View view = sheet.requireView();
        assertTrue(sheet.getDialog().isShowing());
        // In the sheet the ads text shows while its ad frame stays hidden.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ads_txt).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.adFrameLayout).getVisibility());
        // ll_no removes the sheet, and the activity keeps running.
        view.findViewById(R.id.ll_no).performClick();
        AppHost.idle(100);
        assertFalse(sheet.isAdded());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void settingsLinksOpenShareMoreAppsPrivacyAndRate() {
        PrimaryScreen screen = mainScreen(false);
        // imw_menus opens the settings screen.
        screen.findViewById(R.id.imw_menus).performClick();
        OtherOptionsView settings = (OtherOptionsView) AppHost.open(AppHost.next(screen));
        // Store path with this package's id; share and rate both use it.
        String store = "details?id=" + settings.getPackageName();

        settings.findViewById(R.id.rlw_Share).performClick();
        // Share starts a chooser whose wrapped intent is an ACTION_SEND with text ending in the
        // store path.
        Intent share = AppHost.next(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        settings.findViewById(R.id.rlw_More).performClick();
        assertEquals(settings.getString(R.string.more_app_link), AppHost.next(settings).getDataString());
        settings.findViewById(R.id.rlw_Privacy).performClick();
        assertEquals(settings.getString(R.string.privacy_url), AppHost.next(settings).getDataString());
        settings.findViewById(R.id.rlw_Rate).performClick();
        assertEquals("market://" + store, AppHost.next(settings).getDataString());
    }
}
