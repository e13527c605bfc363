/*
 * Robolectric tests drive the guide screens against a local guide server that is started with KEY.
 * Before each test, ConstantAds.APP_URL is pointed at that server and APP_KEY is set to the same
 * key. The after-test method blanks both, because they are static and would otherwise carry into
 * the next test. The tests open screens through the SettingsTest and AppHost helpers and wait with
 * AppHost.await for the list loads, which run asynchronously. They then check row counts, search
 * filtering, the intents each tap queues, the zoom dialog, and how failed calls end. One test
 * calls ApiInterface directly to check which HMAC signatures the server accepts.
 */
package com.minelix.app.twofa.otp.code.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.Activity.GoogleGuideView;
import com.minelix.app.twofa.otp.code.generate.Activity.SocialAccGuideView;
import com.minelix.app.twofa.otp.code.generate.Activity.SocialDetailsGuideView;
import com.minelix.app.twofa.otp.code.generate.Activity.TutorialDetailView;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdsApiClient;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ApiInterface;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.HMACSigner;
import com.minelix.app.twofa.otp.code.generate.EntityModel.Datum;
import com.minelix.app.twofa.otp.code.generate.EntityModel.GuideStepsEntity;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.Guide2FABinder;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.SocialBinder;
import com.minelix.standin.GuideServer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The 2FA guides from the guide server, the tutorial and the Google import guide. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * The key the server is started with and that the app signs with; signing with any other key
     * gets a 401, as serverTakesOnlyRequestsSignedWithItsKey shows.
     */
    static final String KEY = "guide-test-key";

    @Before
    public void guideServer() throws Exception {
        // APP_URL and APP_KEY are static fields shared by the whole app, so each test sets them
        // fresh here and noServer blanks them afterwards.
        ConstantAds.APP_URL = GuideServer.start(KEY);
        ConstantAds.APP_KEY = KEY;
    }

    @After
    public void noServer() {
        ConstantAds.APP_URL = "";
        ConstantAds.APP_KEY = "";
    }

    /**
     * Returns the item count of the adapter on the RecyclerView with id list, or -1 while no
     * adapter is attached, so a wait for a count such as 4 keeps polling until the load sets one.
     */
    static int rows(Activity screen, int list) {
        RecyclerView view = screen.findViewById(list);
        return view.getAdapter() == null ? -1 : view.getAdapter().getItemCount();
    }

    @Test
    public void guideListSearchStepsAndZoom() throws Exception {
        Activity guides = SettingsTest.click(SettingsTest.settings(), R.id.rlw_2FGuide);
        assertTrue(guides instanceof SocialAccGuideView);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The list loads behind a loading dialog; waiting for the four guides and then finding the
        // dialog closed shows that a successful load dismisses it.
        AppHost.await(() -> rows(guides, R.id.rvList) == 4);
        assertFalse(loading.isShowing());

        ((EditText) guides.findViewById(R.id.edtSearch)).setText("DIS");
        // The query "DIS" narrows four rows to the single Discord row, so the filter ignores case.
        assertEquals(1, rows(guides, R.id.rvList));
        // Idling lets the RecyclerView lay out its rows; without it
        // findViewHolderForAdapterPosition(0) would be null.
        AppHost.idle(100);
        RecyclerView list = guides.findViewById(R.id.rvList);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap only queues an intent; AppHost.next takes it from the guides screen so its
        // "heading" extra can be checked and then passed to AppHost.open.
        Intent open = AppHost.next(guides);
        assertEquals("Discord", open.getStringExtra("heading"));

        Activity steps = AppHost.open(open);
        // The steps screen loads the two Discord steps the same way, into the list with id
        // _recycle_, and uses the heading as its toolbar title.
        AppHost.await(() -> rows(steps, R.id._recycle_) == 2);
        assertEquals("Discord", ((TextView) steps.findViewById(R.id.tv_toolbar)).getText().toString());
        AppHost.idle(100);
        RecyclerView stepList = steps.findViewById(R.id._recycle_);
        View first = stepList.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(AppHost.visibleTexts(first).contains("Open My Account"));
        // Tapping a step image opens a zoom dialog, and its imgClose button dismisses it.
        first.findViewById(R.id.ivw_guide).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        zoom.findViewById(R.id.imgClose).performClick();
        assertFalse(zoom.isShowing());
    }

    /** A row reused for another entry shows what that entry has, after one that lacked it. */
    @Test
    public void recycledRowsShowTheirNewEntry() {
        // The binders are driven directly: one view holder is bound to position 0 and then to
        // position 1, the way RecyclerView reuses a row.
        AppHost.prepare();
        Activity screen = Robolectric.setupActivity(SocialAccGuideView.class);
        ArrayList<GuideStepsEntity> steps = new ArrayList<>(Arrays.asList(
                new GuideStepsEntity("", "", "", ""), new GuideStepsEntity("", "Open settings", "Then Security.", "")));
        Guide2FABinder stepBinder = new Guide2FABinder(screen, steps);
        Guide2FABinder.SocialViewHolder step = stepBinder.onCreateViewHolder(new FrameLayout(screen), 0);
        stepBinder.onBindViewHolder(step, 0);
        stepBinder.onBindViewHolder(step, 1);
        // After the rebind the row shows the step number "2" (position 1 plus one) and both texts
        // of entry 1, with nothing left over from the empty entry 0.
        assertEquals(Arrays.asList("2", "Open settings", "Then Security."), AppHost.visibleTexts(step.itemView));

        Datum none = new Datum();
        none.logo = "";
        Datum logo = new Datum();
        logo.logo = "images/circle-5865f2.png";
        SocialBinder guideBinder = new SocialBinder(screen, new ArrayList<>(Arrays.asList(none, logo)));
        SocialBinder.SocialListViewHolder guide = guideBinder.onCreateViewHolder(new FrameLayout(screen), 0);
        guideBinder.onBindViewHolder(guide, 0);
        guideBinder.onBindViewHolder(guide, 1);
        // The logo view must be visible again for the entry with a logo path, even though the row
        // was last bound to an entry with an empty logo.
        assertEquals(View.VISIBLE, guide.itemView.findViewById(R.id.ivmg_logo).getVisibility());
    }

    @Test
    public void failedCallsDismissLoadingAndToast() throws Exception {
        // A key the server was not started with makes the steps call fail its signature check; the
        // screen must still dismiss its loading dialog and toast something_went_wrong.
        ConstantAds.APP_KEY = "another-key";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialDetailsGuideView.class).putExtra("heading", "GitHub");
        Activity steps = Robolectric.buildActivity(SocialDetailsGuideView.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHost.await(() -> !loading.isShowing());
        assertEquals(steps.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Nothing is expected to listen on loopback port 9, so the list call fails at connect time
        // rather than with an HTTP error; it must end the same way.
        ConstantAds.APP_URL = "http://127.0.0.1:9/";
        Robolectric.setupActivity(SocialAccGuideView.class);
        Dialog listLoading = ShadowDialog.getLatestDialog();
        AppHost.await(() -> !listLoading.isShowing());
        assertEquals(steps.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverTakesOnlyRequestsSignedWithItsKey() throws Exception {
        AppHost.prepare();
        ApiInterface api = AdsApiClient.getClient().create(ApiInterface.class);
        // The timestamp is in seconds and is sent alongside the signature computed over it.
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        assertEquals(4, api.getAllSocial(HMACSigner.generateHMAC(time, KEY), time).execute().body().data.size());
        // Both a signature made with another key and a timestamp changed after signing (time +
        // "1") are refused with 401.
        assertEquals(401, api.getAllSocial(HMACSigner.generateHMAC(time, "another-key"), time).execute().code());
        assertEquals(401, api.getAllSocial(HMACSigner.generateHMAC(time, KEY), time + "1").execute().code());

        // For the steps call the signature covers the JSON body followed by the timestamp; signing
        // only the timestamp is refused even with the right key.
        String body = "{\"account_name\":\"evolabs\",\"id\":\"github\"}";
        RequestBody json = RequestBody.create(MediaType.parse("application/json"), body);
        assertEquals(4, api.get2FAGuide(HMACSigner.generateHMAC(body + time, KEY), time, json).execute().body().getData().size());
        assertEquals(401, api.get2FAGuide(HMACSigner.generateHMAC(time, KEY), time, json).execute().code());
    }

    @Test
    public void tutorialAnswersMailAndGoogleGuide() {
        Activity settings = SettingsTest.settings();
        Activity tutorial = SettingsTest.click(settings, R.id.rlw_UseOfHow);
        Activity answer = SettingsTest.click(tutorial, R.id.rlw_Step4);
        assertTrue(answer instanceof TutorialDetailView);
        // Tutorial entry 4 opens TutorialDetailView with only lq_step4 visible among the six
        // panels, all others GONE.
        int[] panels = {R.id.lq_step1, R.id.lq_step2, R.id.lq_step3, R.id.lq_step4, R.id.lq_step5, R.id.lq_step6};
        for (int panel : panels) {
            assertEquals(panel == R.id.lq_step4 ? View.VISIBLE : View.GONE, answer.findViewById(panel).getVisibility());
        }
        assertTrue(AppHost.visibleTexts(answer.findViewById(R.id.lq_step4)).contains(answer.getString(R.string.faq_que4)));

        // The mail link sends a chooser that wraps an ACTION_SEND intent, and the test reads the
        // first recipient in its EXTRA_EMAIL.
        tutorial.findViewById(R.id.tvt_mailtous).performClick();
        Intent chooser = AppHost.next(tutorial);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The Google guide is opened from the same settings screen used for the tutorial, which is
        // still available.
        Activity google = SettingsTest.click(settings, R.id.rlw_GoogleGuide);
        assertTrue(google instanceof GoogleGuideView);
        assertTrue(AppHost.visibleTexts(google.getWindow().getDecorView()).contains(google.getString(R.string.google_authenticator_1)));
    }
}
