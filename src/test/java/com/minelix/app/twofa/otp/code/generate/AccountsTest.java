/*
 * Drives the app under Robolectric from its launcher through the first screens to PrimaryScreen,
 * then tests the account rows. It covers adding by hand or through bus events, live and HOTP
 * codes, copying, the QR screen, editing, deleting, dragging, swiping, searching and duplicates,
 * plus the timed offer. Results are checked both in the list's rows and in the provider's token
 * table, read through Cupboard. The list loads on its own thread and rows refresh on timers, so
 * helpers wait through AppHost.await and AppHost.idle instead of asserting straight after an
 * action.
 */
package com.minelix.app.twofa.otp.code.generate;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.minelix.app.twofa.otp.code.generate.Activity.AddManualAccView;
import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.Activity.TokenBackup_Activity;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.SpHelperUtil;
import com.minelix.app.twofa.otp.code.generate.Databse.ProviderHelper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.TokenEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The accounts list and the main screen's banners, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AccountsTest {
    /**
     * Three accounts, each with a path issuer, an issuer= parameter and its own label, added in
     * this order in several tests.
     */
    private static final String SHOP = "otpauth://totp/Shop:ann?secret=JBFHX9CSUMMI2IFV&issuer=Shop";
    private static final String BANK = "otpauth://totp/Bank:bob?secret=KRSXG5CTMVRXEZLU&issuer=Bank";
    private static final String MAIL = "otpauth://totp/Mail:cat?secret=MFRGGZDFMZTWQ2LK&issuer=Mail";
    private static final android.net.Uri TOKENS = ProviderHelper.GENERATE_TOKEN_URI;

    /** First start up to the main screen; ad consent then refused, so taps open screens at once. */
    private static PrimaryScreen start() {
        // Frames come with the clock, as on a display, rather than moving it: every row lays out
        // its code every 100 ms, which would otherwise run the clock away.
        ShadowChoreographer.setPaused(true);
        // 16 ms frames roughly match a 60 Hz display.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context context = AppHost.prepare();
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The launcher screen is given 1.5 s before its next intent is opened; the screen after it
        // is stepped three times through rel_step before the main screen opens.
        Activity screen = AppHost.open(AppHost.launcher(context));
        AppHost.idle(1500);
        screen = AppHost.open(AppHost.next(screen));
        for (int page = 0; page < 3; page++) {
            screen.findViewById(R.id.rel_step).performClick();
        }
        PrimaryScreen main = (PrimaryScreen) AppHost.open(AppHost.next(screen));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_PurposeConsents", "0").apply();
        AppHost.await(() -> AppHost.listLoaded(main));
        return main;
    }

    private static RecyclerView list(Activity main) {
        return main.findViewById(R.id.recycle_code);
    }

    /** Waits for the list's loader (its own thread) and the list's layout. */
    private static void awaitRows(PrimaryScreen main, int count) {
        // An empty list has no children, so the child check applies only when rows are expected.
        AppHost.await(() -> AppHost.listLoaded(main) && list(main).getAdapter().getItemCount() == count
                && (count == 0 || !list(main).hasPendingAdapterUpdates() && list(main).getChildCount() > 0));
        // A short idle lets the new rows bind and draw.
        AppHost.idle(50);
    }

    private static View row(Activity main, int position) {
        RecyclerView.ViewHolder holder = list(main).findViewHolderForAdapterPosition(position);
        // Null when the row isn't laid out, which users() records as a null entry.
        return holder == null ? null : holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> users(Activity main) {
        List<String> users = new ArrayList<>();
        for (int i = 0; i < list(main).getAdapter().getItemCount(); i++) {
            users.add(row(main, i) == null ? null : text(row(main, i), R.id.tvw_User));
        }
        return users;
    }

    private static List<Token> stored() {
        // Ordered by sortOrder, the column the list's order is stored in.
        return cupboard().withContext(RuntimeEnvironment.getApplication()).query(TOKENS, Token.class).orderBy("sortOrder").list();
    }

    private static void add(PrimaryScreen main, String... uris) {
        int count = list(main).getAdapter().getItemCount();
        for (String uri : uris) {
            // Each URI must show up as a new row before the next is posted, which keeps the rows
            // in argument order.
            MainApplication.getBus().post(new TokenEvent(uri));
            awaitRows(main, ++count);
        }
    }

    private static void menu(Activity main, int position, int item) {
        row(main, position).findViewById(R.id.tokenMoreDetails).performClick();
        NavigationView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.navigation_view);
        // Runs the item as a tap would, through the popup's NavigationView menu.
        menu.getMenu().performIdentifierAction(item, 0);
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; the 20 ms idle after each event lets the
        // touch helper's timers run as they would between real touches.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        AppHost.idle(20);
    }

    private static Activity fill(Activity add, String name, String user, String key) {
        ((EditText) add.findViewById(R.id.edt_webname)).setText(name);
        ((EditText) add.findViewById(R.id.edtNames)).setText(user);
        ((EditText) add.findViewById(R.id.edtPrivateKey)).setText(key);
        add.findViewById(R.id.ivw_Save).performClick();
        return add;
    }

    @Test
    public void addByHandChecksFieldsPicksIconAndListsLiveCode() {
        PrimaryScreen main = start();
        main.findViewById(R.id.card_add_manual).performClick();
        Activity add = AppHost.open(AppHost.next(main));
        EditText name = add.findViewById(R.id.edt_webname);
        EditText key = add.findViewById(R.id.edtPrivateKey);
        assertEquals("Ex : Google", name.getHint().toString());
        // Three saves are rejected in turn: an empty name, an empty key, and a key of only 7
        // characters.
        fill(add, "", "me", "JBFHX9CSUMMI2IFV");
        assertEquals("Please Enter Your Website Name.", name.getError().toString());
        fill(add, "Google", "me", "");
        assertEquals("Please Enter Your Secret Key.", key.getError().toString());
        fill(add, "Google", "me", "JBSWY3D");
        assertEquals("Secret key Must be grater than 8 character.", key.getError().toString());
        // None of the rejected saves reached the table.
        assertEquals(0, stored().size());
        // Before any icon is picked, the form already shows a PictureDrawable.
        assertTrue(((ImageView) add.findViewById(R.id.ivw_Icon)).getDrawable() instanceof PictureDrawable);

        add.findViewById(R.id.ivw_Icon).performClick();
        AppHost.idle(500);
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) add)
                .getSupportFragmentManager().findFragmentByTag("IconImage");
        ((EditText) sheet.getDialog().findViewById(R.id.edt_find)).setText("face");
        AppHost.idle(500);
        RecyclerView icons = sheet.getDialog().findViewById(R.id.rvw_iconCell);
        // The search text narrows the sheet to a single icon, which is then tapped.
        assertEquals(1, icons.getAdapter().getItemCount());
        icons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivw_appLogo).performClick();
        AppHost.idle(500);

        ((EditText) add.findViewById(R.id.edtNames)).setText("me@example.com");
        key.setText("JBFHX9CSUMMI2IFV");
        add.findViewById(R.id.ivw_Save).performClick();
        awaitRows(main, 1);
        Token token = stored().get(0);
        // The picked icon is stored as its asset path in the token's icon field.
        assertEquals("icons/facebook.svg", token.getStrIcon());
        View row = row(main, 0);
        // The issuer is shown with a trailing colon.
        assertEquals("Google:", text(row, R.id.tvw_issuer));
        assertEquals("me@example.com", text(row, R.id.tvw_User));
        assertTrue(((ImageView) row.findViewById(R.id.ivw_logo)).getDrawable() instanceof PictureDrawable);
        // The refresh button is hidden for TOTP rows.
        assertEquals(View.GONE, row.findViewById(R.id.ivw_Refresh).getVisibility());
        // The next tick (100 ms) writes the code and seconds left again; retried across a second's edge.
        long second;
        do {
            second = System.currentTimeMillis() / 1000;
            ((TextView) row.findViewById(R.id.tvw_tokenNumber)).setText("");
            AppHost.idle(100);
        } while (second != System.currentTimeMillis() / 1000);
        assertEquals(token.getCode(), text(row, R.id.tvw_tokenNumber));
        // Seconds left are 30 minus the position in the step: at 65 s since the epoch, 65 % 30 =
        // 5, so the row shows 25.
        assertEquals("" + (30 - second % 30), text(row, R.id.tvw_Time));

        // A rebind, as scrolling does, restarts the row's one ticker rather than adding another.
        RecyclerView.Adapter adapter = list(main).getAdapter();
        RecyclerView.ViewHolder holder = list(main).findViewHolderForAdapterPosition(0);
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        // The queue size after one bind is the baseline; three further binds must leave the main
        // queue at that size.
        adapter.bindViewHolder(holder, 0);
        int queued = queue.internalGetSize();
        for (int bind = 0; bind < 3; bind++) {
            adapter.bindViewHolder(holder, 0);
        }
        assertEquals(queued, queue.internalGetSize());
    }

    /** The icon sheet the system restores after a recreation (a rotation, say) still picks. */
    @Test
    public void iconSheetRestoredAfterRecreationStillPicks() {
        PrimaryScreen main = start();
        main.findViewById(R.id.card_add_manual).performClick();
        Intent intent = AppHost.next(main);
        // Built directly from the intent the main screen sent, so it can be built again from the
        // same intent.
        ActivityController<AddManualAccView> add = Robolectric.buildActivity(AddManualAccView.class, intent).setup();
        add.get().findViewById(R.id.ivw_Icon).performClick();
        AppHost.idle(500);
        Bundle state = new Bundle();
        // Saving state with the icon sheet open and then destroying the activity mimics a
        // recreation; the new activity is set up from that bundle.
        add.saveInstanceState(state).pause().stop().destroy();
        add = Robolectric.buildActivity(AddManualAccView.class, intent).setup(state);
        AppHost.idle(500);
        DialogFragment sheet = (DialogFragment) add.get().getSupportFragmentManager().findFragmentByTag("IconImage");
        RecyclerView icons = sheet.getDialog().findViewById(R.id.rvw_iconCell);
        icons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivw_appLogo).performClick();
        AppHost.idle(500);
        // A tap on the first icon of the restored sheet must save that icon's drawable under the
        // iconName preference.
        assertEquals(PrimaryScreen.iconEntityList.get(0).getDrawable(), new SpHelperUtil(main).getStringSharedPreferences("iconName"));
    }

    @Test
    public void hotpRefreshAdvancesAndStoresCounter() {
        PrimaryScreen main = start();
        // The URI sets counter 0, and the row shows that counter's code at once.
        add(main, "otpauth://hotp/Bank:bob?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&counter=0");
        assertEquals("755224", text(row(main, 0), R.id.tvw_tokenNumber));
        // HOTP rows hide the progress bar.
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.progressBar).getVisibility());
        row(main, 0).findViewById(R.id.ivw_Refresh).performClick();
        // A refresh tap shows the next counter's code straight away.
        assertEquals("287082", text(row(main, 0), R.id.tvw_tokenNumber));
        // The stored token catches up later, so it is awaited rather than asserted.
        AppHost.await(() -> "287082".equals(stored().get(0).getCode()));
    }

    @Test
    public void rowCopiesDeletesWithConfirmAndShowsQr() throws Exception {
        PrimaryScreen main = start();
        add(main, SHOP);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        row(main, 0).findViewById(R.id.ivw_Copy).performClick();
        // A token parsed again from the same URI gives the same code within the same time step.
        assertEquals(new Token(SHOP).getCode(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());

        menu(main, 0, R.id.action_show_qr);
        Activity qr = AppHost.open(AppHost.next(main));
        // The QR screen shows the short URI form, without default parameters.
        String uri = new Token(SHOP).toUri(false).toString();
        assertEquals(uri, text(qr.findViewById(android.R.id.content), R.id.tt_PWD_Uri));
        assertTrue(((ImageView) qr.findViewById(R.id.iwm_PWD_QR)).getDrawable() instanceof BitmapDrawable);
        qr.findViewById(R.id.rlw_CopyQr).performClick();
        assertEquals(uri, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        qr.findViewById(R.id.rlw_ShareQr).performClick();
        // The share goes through a chooser whose wrapped intent carries the URI as text.
        Intent share = AppHost.next(qr).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getStringExtra(Intent.EXTRA_TEXT));

        menu(main, 0, R.id.action_delete);
        // The no button keeps the token; the yes button below removes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.linNo).performClick();
        AppHost.idle(500);
        assertEquals(1, stored().size());
        menu(main, 0, R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.linYes).performClick();
        awaitRows(main, 0);
        assertEquals(0, stored().size());
    }

    @Test
    public void editUpdatesTheSameRow() throws Exception {
        PrimaryScreen main = start();
        add(main, SHOP, BANK);
        // The database id of the first token by sort order, used to check that the edit rewrote
        // that same row.
        long id = stored().get(0).getDatabaseId();
        menu(main, 0, R.id.action_edit);
        Activity edit = AppHost.open(AppHost.next(main));
        assertEquals("Shop", text(edit.findViewById(android.R.id.content), R.id.edt_webname));
        assertEquals("ann", text(edit.findViewById(android.R.id.content), R.id.edtNames));
        ((EditText) edit.findViewById(R.id.edtNames)).setText("ann@shop");
        edit.findViewById(R.id.ivw_Save).performClick();
        AppHost.await(() -> users(main).contains("ann@shop"));
        assertEquals(2, stored().size());
        // Queried by id: still one row, now with the new label and the old secret.
        Token edited = cupboard().withContext(main).query(TOKENS, Token.class).withSelection("_id=" + id).get();
        assertEquals("ann@shop", edited.getLabel());
        assertEquals(new Token(SHOP).getSecret(), edited.getSecret());
    }

    @Test
    public void dragOrderSurvivesRestartSwipeHidesDuplicateShowsAgain() {
        PrimaryScreen main = start();
        add(main, SHOP, BANK, MAIL);
        assertEquals(List.of("ann", "bob", "cat"), users(main));
        RecyclerView list = list(main);

        // Long press on ann, then drag her below cat.
        float x = list.getWidth() / 2f;
        // The middle of the first row; holding there for 1000 ms passes the long-press timeout,
        // which starts the drag.
        float y = row(main, 0).getTop() + row(main, 0).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        AppHost.idle(1000);
        float end = row(main, 2).getBottom();
        // 8 px steps carry the row past each neighbour down to the third row's bottom edge.
        for (float to = y; to <= end; to += 8) {
            touch(list, MotionEvent.ACTION_MOVE, x, to);
        }
        touch(list, MotionEvent.ACTION_UP, x, end);
        AppHost.await(() -> users(main).equals(List.of("bob", "cat", "ann")));
        // The new order must also reach the stored sort values, not only the shown list.
        AppHost.await(() -> "ann".equals(stored().get(2).getLabel()) && "bob".equals(stored().get(0).getLabel()));
        awaitRows(main, 3);

        // A swipe to the side hides bob.
        y = row(main, 0).getTop() + row(main, 0).getHeight() / 2f;
        // A swipe from near the left edge across the full width, in 20 px steps.
        for (float to = 10; to <= list.getWidth(); to += 20) {
            touch(list, to == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, to, y);
        }
        touch(list, MotionEvent.ACTION_UP, list.getWidth(), y);
        awaitRows(main, 2);
        assertEquals(List.of("cat", "ann"), users(main));
        // The swiped token stays in the table, first by sort order, and is only flagged hidden.
        assertTrue(stored().get(0).isHidden());

        // Adding bob again finds the hidden row and shows hidden tokens, which unhides him.
        MainApplication.getBus().post(new TokenEvent(BANK));
        assertEquals("This account already exists", ShadowToast.getTextOfLatestToast());
        awaitRows(main, 3);
        AppHost.await(() -> !stored().get(0).isHidden());

        // Opening the launcher again and going on to a new main screen shows that the order is
        // read back from storage.
        Activity splash = AppHost.open(AppHost.launcher(main));
        AppHost.idle(1500);
        PrimaryScreen again = (PrimaryScreen) AppHost.open(AppHost.next(splash));
        awaitRows(again, 3);
        assertEquals(List.of("bob", "cat", "ann"), users(again));
    }

    @Test
    public void searchFiltersByLabelOrIssuer() {
        PrimaryScreen main = start();
        add(main, SHOP, BANK, MAIL);
        main.findViewById(R.id.imw_search).performClick();
        AppHost.idle(200);
        SearchView search = main.findViewById(R.id.search_view);
        // The first query matches only a label, the second only an issuer written in another case.
        search.setQuery("bo", false);
        AppHost.await(() -> users(main).equals(List.of("bob")));
        search.setQuery("mai", false);
        AppHost.await(() -> users(main).equals(List.of("cat")));
        // A query with no match empties the list and shows the no-search text; closing the search
        // lists every token again.
        search.setQuery("zzz", false);
        awaitRows(main, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_search).getVisibility());
        main.findViewById(R.id.imw_close).performClick();
        awaitRows(main, 3);
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_search).getVisibility());
    }

    @Test
    public void duplicateScrollsToItAndInvalidUriIsRefused() {
        PrimaryScreen main = start();
        for (int i = 0; i < 6; i++) {
            // Six filler tokens push the next one further down the list.
            add(main, "otpauth://totp/S" + i + ":u" + i + "?secret=JBSWY3DP");
        }
        // The first round adds a seventh token; the second enters the same account, which is
        // refused, so the list stays at seven rows.
        for (int round = 0; round < 2; round++) {
            main.findViewById(R.id.rlw_AddOptions).performClick();
            main.findViewById(R.id.rlw_Addkey).performClick();
            fill(AppHost.open(AppHost.next(main)), "Shop", "ann", "JBFHX9CSUMMI2IFV");
            awaitRows(main, 7);
        }
        assertEquals("This account already exists", ShadowToast.getTextOfLatestToast());
        AppHost.idle(500);
        // After the refusal the list has scrolled so the existing row, position 6, is the last one
        // visible.
        assertEquals(6, ((GridLayoutManager) list(main).getLayoutManager()).findLastVisibleItemPosition());
        // A URI without a secret is refused with a toast, and the table keeps its seven tokens.
        MainApplication.getBus().post(new TokenEvent("otpauth://totp/x?digits=6"));
        assertEquals("Invalid account code", ShadowToast.getTextOfLatestToast());
        AppHost.idle(500);
        assertEquals(7, stored().size());
    }

    @Test
    public void offerCountsDownAndUnprotectedBannerOpensBackup() {
        PrimaryScreen main = start();
        TextView offer = main.findViewById(R.id.tv_offer);
        AppHost.idle(1000);
        String first = offer.getText().toString();
        AppHost.idle(3000);
        // The offer text is a minutes:seconds countdown that, after four idle seconds, still reads
        // 4: plus two digits and is lower than before.
        assertTrue(offer.getText().toString().matches("4:[0-5]\\d") && offer.getText().toString().compareTo(first) < 0);
        // Five more minutes on the clock run the countdown out, which hides the offer.
        AppHost.idle(300000);
        assertEquals(View.GONE, main.findViewById(R.id.ll_offer).getVisibility());

        View banner = main.findViewById(R.id.relUnProtect);
        // The unprotected banner is shown, and tapping it opens TokenBackup_Activity.
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(TokenBackup_Activity.class.getName(), AppHost.next(main).getComponent().getClassName());
    }
}
