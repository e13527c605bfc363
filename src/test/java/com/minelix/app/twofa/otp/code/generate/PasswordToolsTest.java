/*
 * Robolectric tests reach the password tools from the main screen through settings. They check the
 * generator, creating and changing websites and notes, deleting entries, form validation and
 * encryption under a kept master key. passwordMain, manager and afterAd chain the navigation, and
 * afterAd polls for each queued intent because some taps first wait for an ad. The pager's
 * ActivityController is kept so that back can pause and resume it, replaying a return from a child
 * screen. row measures the list at a fixed size before reading a row. Saved entries are checked
 * both on screen and directly through DatabaseManager and EncryptionHelper.
 */
package com.minelix.app.twofa.otp.code.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.minelix.app.twofa.otp.code.generate.Activity.PasswordMainView;
import com.minelix.app.twofa.otp.code.generate.Activity.PasswordMakerView;
import com.minelix.app.twofa.otp.code.generate.Activity.PasswordQrViewScreen;
import com.minelix.app.twofa.otp.code.generate.Activity.ViewpagerScreen;
import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EntityModel.NoteEntity;
import com.minelix.app.twofa.otp.code.generate.EntityModel.WebsiteEntity;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.EncryptionHelper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.WebNoteHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Password generator, websites and notes, reached from settings. */
@RunWith(RobolectricTestRunner.class)
public class PasswordToolsTest {

    /** Starts the app and opens settings, then its password manager entry. */
    private static Activity passwordMain() {
        Context context = AppHost.prepare();
        // POST_NOTIFICATIONS is granted before StartApp.run starts the app.
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity main = StartApp.run(context);
        // The menu icon queues the settings screen; its password manager entry then goes through
        // afterAd, since that tap may first wait for an ad.
        main.findViewById(R.id.imw_menus).performClick();
        Activity settings = AppHost.open(AppHost.next(main));
        settings.findViewById(R.id.rlw_Manager).performClick();
        Activity menu = AppHost.open(afterAd(settings));
        assertTrue(menu instanceof PasswordMainView);
        return menu;
    }

    /** Every second tap on a password entry first tries an interstitial, which never fills. */
    private static Intent afterAd(Activity from) {
        Intent next = AppHost.next(from);
        // Polls for the queued intent up to 8 more times, idling one second each time, and returns
        // null if none came within that time.
        for (int wait = 0; next == null && wait < 8; wait++) {
            AppHost.idle(1000);
            next = AppHost.next(from);
        }
        return next;
    }

    /** Opens the manager's pager and keeps its controller, so a return to it can be played. */
    private static ActivityController<ViewpagerScreen> manager() {
        Activity menu = passwordMain();
        menu.findViewById(R.id.ll_ManagePwd).performClick();
        // The pager is built with buildActivity instead of AppHost.open so that its controller
        // stays available to back.
        ActivityController<ViewpagerScreen> pager = Robolectric.buildActivity(ViewpagerScreen.class, afterAd(menu)).setup();
        AppHost.idle(100);
        return pager;
    }

    private static void back(ActivityController<ViewpagerScreen> pager) {
        // A pause followed by a resume stands for coming back from a child screen; the later
        // checks rely on the lists and placeholders being refreshed during this cycle.
        pager.pause().resume();
        AppHost.idle(100);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A screen as it is after the system recreated it, on a rotation say. */
    private static <T extends Activity> T recreated(Class<T> screen, Intent intent) {
        // setup followed by recreate runs a full destroy and rebuild, so the screen must restore
        // itself from its intent and saved state.
        return Robolectric.buildActivity(screen, intent).setup().recreate().get();
    }

    private static View row(Activity pager, int listId, int index) {
        RecyclerView list = pager.findViewById(listId);
        // A list that is never laid out has no child views; measuring and laying it out at
        // 1080x1920 makes getChildAt return the row, or null when the list has fewer rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    @Test
    public void generatorMakesCopiesAndShowsPasswordAsQr() {
        Activity menu = passwordMain();
        menu.findViewById(R.id.rq_Generate).performClick();
        Activity maker = AppHost.open(afterAd(menu));
        assertTrue(maker instanceof PasswordMakerView);
        // The generator opens with a 12-character password, the length label "12" and the strength
        // label that passwordStrength gives for it.
        String first = text(maker, R.id.tvt_pwd);
        assertEquals(12, first.length());
        assertEquals("12", text(maker, R.id.tv_pwd_len));
        assertEquals(maker.getString(PasswordMakerView.passwordStrength(first)), text(maker, R.id.tt_Strength));

        ((CheckBox) maker.findViewById(R.id.cq_Capital)).setChecked(false);
        ((CheckBox) maker.findViewById(R.id.cq_Charact)).setChecked(false);
        // With capitals and symbols unchecked, a new password still has 12 characters but only
        // lowercase letters and digits.
        maker.findViewById(R.id.tt_Generate).performClick();
        String password = text(maker, R.id.tvt_pwd);
        assertTrue(password, password.matches("[a-z0-9]{12}"));

        // Copy puts exactly the shown password on the clipboard and toasts text_copied.
        maker.findViewById(R.id.ll_CopyPwd).performClick();
        assertEquals(password, clip(maker));
        assertEquals(maker.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());

        // The QR screen receives the same password and shows it in tt_PWD_Uri.
        maker.findViewById(R.id.rq_CreateQR).performClick();
        Activity qr = AppHost.open(AppHost.next(maker));
        assertTrue(qr instanceof PasswordQrViewScreen);
        assertEquals(password, text(qr, R.id.tt_PWD_Uri));
    }

    @Test
    public void websiteIsCreatedEncryptedViewedEditedAndDeleted() throws Exception {
        ActivityController<ViewpagerScreen> pager = manager();
        Activity list = pager.get();
        TabLayout tabs = list.findViewById(R.id.layout);
        assertEquals(list.getString(R.string.websites), tabs.getTabAt(0).getText().toString());
        assertEquals(list.getString(R.string.notes), tabs.getTabAt(1).getText().toString());
        // An empty store shows the no-website placeholder.
        assertEquals(View.VISIBLE, list.findViewById(R.id.relNo_Website).getVisibility());

        list.findViewById(R.id.rel_addWebsite).performClick();
        Activity create = AppHost.open(AppHost.next(list));
        AppHost.idle(100);
        type(create, R.id.edt_webname, "Forge");
        type(create, R.id.edt_username, "ann@example.org");
        type(create, R.id.edt_web_pwd, "s3cret!");
        type(create, R.id.edt_web_url, "example.org");
        type(create, R.id.ed_web_desc, "code host");
        // A complete form saves on tvt_create_web and finishes.
        create.findViewById(R.id.tvt_create_web).performClick();
        assertTrue(create.isFinishing());
        DatabaseManager db = new DatabaseManager(list);
        WebsiteEntity saved = db.receiveAllWebEntries().get(0);
        // The stored password is ciphertext, and an EncryptionHelper on the same context decrypts
        // it back to the typed text.
        assertNotEquals("s3cret!", saved.getPassword());
        assertEquals("s3cret!", new EncryptionHelper(list).txtDecrypt(saved.getPassword()));

        back(pager);
        assertEquals(View.GONE, list.findViewById(R.id.relNo_Website).getVisibility());
        // Rows show the date as English "dd MMM", for example "05 Mar", and the details screen
        // puts the date string and two spaces before it.
        String today = new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(new Date());
        View savedRow = row(list, R.id.recycle_Web, 0);
        assertEquals(today, ((TextView) savedRow.findViewById(R.id.tvt_website_date)).getText().toString());
        savedRow.performClick();
        Activity details = AppHost.open(AppHost.next(list));
        AppHost.idle(100);
        assertEquals("Forge", text(details, R.id.txt_title));
        assertEquals(list.getString(R.string.date) + "  " + today, text(details, R.id.tvt_webDate));
        TextView shown = details.findViewById(R.id.tvt_pwd);
        assertEquals("s3cret!", shown.getText().toString());
        // The details screen shows the decrypted password masked; the eye icon removes the mask,
        // and after 1000 ms of idling the mask is back.
        assertTrue(shown.getTransformationMethod() instanceof PasswordTransformationMethod);
        details.findViewById(R.id.ivw_showpwd).performClick();
        assertNull(shown.getTransformationMethod());
        AppHost.idle(1000);
        assertTrue(shown.getTransformationMethod() instanceof PasswordTransformationMethod);
        details.findViewById(R.id.ll_copy).performClick();
        assertEquals("s3cret!", clip(details));
        details.findViewById(R.id.ll_open).performClick();
        assertEquals("http://example.org", AppHost.next(details).getDataString());

        // Edit comes from the menu; tapping rel_weblayout saves the new password, encrypted, under
        // the same id.
        shadowOf(details).clickMenuItem(R.id.action_edit);
        AppHost.idle(100);
        type(details, R.id.edit_web_pwd, "n3w-pass");
        details.findViewById(R.id.rel_weblayout).performClick();
        assertEquals("n3w-pass", new EncryptionHelper(list).txtDecrypt(db.receiveAllWebByIDEntries(saved.getId()).getPassword()));

        // A fresh, recreated details screen for the same "type" and "id" extras shows the edited
        // password in edit mode; delete then finishes it and leaves the store empty.
        Intent again = new Intent(list, details.getClass()).putExtra("type", "details").putExtra("id", saved.getId());
        Activity reopened = recreated(details.getClass(), again);
        shadowOf(reopened).clickMenuItem(R.id.action_edit);
        AppHost.idle(100);
        assertEquals("n3w-pass", text(reopened, R.id.edit_web_pwd));
        shadowOf(reopened).clickMenuItem(R.id.action_delete);
        assertTrue(reopened.isFinishing());
        assertTrue(db.receiveAllWebEntries().isEmpty());
    }

    @Test
    public void noteIsCreatedViewedEditedAndDeleted() {
        ActivityController<ViewpagerScreen> pager = manager();
        Activity list = pager.get();
        // An empty store shows the no-notes placeholder.
        assertEquals(View.VISIBLE, list.findViewById(R.id.relw_NoNotes).getVisibility());

        list.findViewById(R.id.relw_CreateNote).performClick();
        Activity create = AppHost.open(AppHost.next(list));
        AppHost.idle(100);
        type(create, R.id.edt_NTtitle, "Wifi");
        type(create, R.id.edt_NoteDe, "guest code 1234");
        // A title and a description are enough to save the note and finish the form.
        create.findViewById(R.id.tvt_notes_create).performClick();
        assertTrue(create.isFinishing());

        back(pager);
        assertEquals(View.GONE, list.findViewById(R.id.relw_NoNotes).getVisibility());
        row(list, R.id.recyclerViewNotes, 0).performClick();
        Activity details = AppHost.open(AppHost.next(list));
        AppHost.idle(100);
        // The details screen shows the note's text.
        assertEquals("guest code 1234", text(details, R.id.tct_NotesDes));

        shadowOf(details).clickMenuItem(R.id.action_edit);
        AppHost.idle(100);
        type(details, R.id.edt_NoteDe, "guest code 5678");
        // tvt_edit writes the new text back to the same stored note.
        details.findViewById(R.id.tvt_edit).performClick();
        DatabaseManager db = new DatabaseManager(list);
        NoteEntity note = db.receiveAllNoteEntries().get(0);
        assertEquals("guest code 5678", note.getText());

        Intent again = new Intent(list, details.getClass()).putExtra("type", "details").putExtra("id", note.getId());
        // As with websites, a recreated details screen for the note's id shows the edited text,
        // and delete empties the note store.
        Activity reopened = recreated(details.getClass(), again);
        shadowOf(reopened).clickMenuItem(R.id.action_edit);
        AppHost.idle(100);
        assertEquals("guest code 5678", text(reopened, R.id.edt_NoteDe));
        shadowOf(reopened).clickMenuItem(R.id.action_delete);
        assertTrue(db.receiveAllNoteEntries().isEmpty());
    }

    /** Long press on a row asks, and Yes deletes for good: the row stays gone after a return. */
    @Test
    public void longPressDeletesWebsiteAndNote() {
        ActivityController<ViewpagerScreen> pager = manager();
        Activity list = pager.get();
        DatabaseManager db = new DatabaseManager(list);
        // The entries are written straight through DatabaseManager; the back that follows is what
        // makes the lists load them.
        WebsiteEntity site = new WebsiteEntity();
        site.setName("Mail");
        site.setPassword("x");
        db.createWebsiteEntry(site);
        NoteEntity note = new NoteEntity();
        note.setTitle("Door");
        note.setText("4711");
        db.createNotesEntry(note);
        back(pager);

        // For each list, a long press, Yes in the AlertDialog and a replayed return leave row 0
        // null.
        for (int listId : new int[]{R.id.recycle_Web, R.id.recyclerViewNotes}) {
            // Consumed, so the release that ends the press opens no details screen.
            assertTrue(row(list, listId, 0).performLongClick());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle(100);
            back(pager);
            assertNull(row(list, listId, 0));
        }
        // The deletes reached the database, not only the lists.
        assertTrue(db.receiveAllWebEntries().isEmpty());
        assertTrue(db.receiveAllNoteEntries().isEmpty());
    }

    /** Each empty or wrong field gets its own error and nothing is stored. */
    @Test
    public void formsRefuseMissingFields() {
        ActivityController<ViewpagerScreen> pager = manager();
        Activity list = pager.get();
        list.findViewById(R.id.rel_addWebsite).performClick();
        Activity site = AppHost.open(AppHost.next(list));
        AppHost.idle(100);
        // Only an invalid URL is given, so all four website fields get their own error and the
        // form stays open.
        type(site, R.id.edt_web_url, "not a url");
        site.findViewById(R.id.tvt_create_web).performClick();
        assertEquals(site.getString(R.string.name_err), ((EditText) site.findViewById(R.id.edt_webname)).getError().toString());
        assertEquals(site.getString(R.string.login_err), ((EditText) site.findViewById(R.id.edt_username)).getError().toString());
        assertEquals(site.getString(R.string.password_err), ((EditText) site.findViewById(R.id.edt_web_pwd)).getError().toString());
        assertEquals(site.getString(R.string.url_err), ((EditText) site.findViewById(R.id.edt_web_url)).getError().toString());
        assertFalse(site.isFinishing());

        list.findViewById(R.id.relw_CreateNote).performClick();
        Activity note = AppHost.open(AppHost.next(list));
        AppHost.idle(100);
        // A note with only a title gets no title error but desc_err on the description, and it is
        // not saved.
        type(note, R.id.edt_NTtitle, "Only a title");
        note.findViewById(R.id.tvt_notes_create).performClick();
        assertNull(((EditText) note.findViewById(R.id.edt_NTtitle)).getError());
        assertEquals(note.getString(R.string.desc_err), ((EditText) note.findViewById(R.id.edt_NoteDe)).getError().toString());
        assertFalse(note.isFinishing());

        // Neither refused form stored anything.
        DatabaseManager db = new DatabaseManager(list);
        assertTrue(db.receiveAllWebEntries().isEmpty());
        assertTrue(db.receiveAllNoteEntries().isEmpty());
    }

    /**
     * The key is made once and kept, so a later helper reads what an earlier one wrote. Each
     * message gets its own IV; entries stored with the former all-zero IV still read.
     */
    @Test
    public void passwordsRoundTripUnderTheKeptKey() throws Exception {
        Context context = AppHost.prepare();
        // A fresh app has no master key; the first encryption creates one, which decodes to 32
        // bytes, the AES-256 key length.
        assertNull(WebNoteHandler.getMasterKey(context));
        String sealed = new EncryptionHelper(context).txtEncrypt("pä55 wörd");
        String key = WebNoteHandler.getMasterKey(context);
        assertEquals(32, android.util.Base64.decode(key, android.util.Base64.DEFAULT).length);
        assertNotEquals("pä55 wörd", sealed);
        assertEquals("pä55 wörd", new EncryptionHelper(context).txtDecrypt(sealed));
        // Decrypting leaves the key unchanged, and encrypting the same text again gives different
        // output because each message gets its own IV.
        assertEquals(key, WebNoteHandler.getMasterKey(context));
        assertNotEquals(sealed, new EncryptionHelper(context).txtEncrypt("pä55 wörd"));

        // Builds an older entry: AES/CBC/PKCS5Padding under the kept key with a 16-byte zero IV,
        // Base64-encoded; the helper must still decrypt it.
        Cipher zeroIv = Cipher.getInstance("AES/CBC/PKCS5Padding");
        zeroIv.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(android.util.Base64.decode(key, android.util.Base64.DEFAULT), "AES"), new IvParameterSpec(new byte[16]));
        String older = android.util.Base64.encodeToString(zeroIv.doFinal("older".getBytes()), android.util.Base64.DEFAULT);
        assertEquals("older", new EncryptionHelper(context).txtDecrypt(older));
    }

    @Test
    public void generatorKeepsLengthAndChosenSets() {
        // For every length from 4 to 32, all four sets give exactly that length with at least one
        // character of each class; digits alone give only digits; capitals with symbols give no
        // lowercase letters or digits.
        for (int length = 4; length <= 32; length++) {
            String all = PasswordMakerView.generatePassword(length, true, true, true, true);
            assertEquals(length, all.length());
            assertTrue(all, all.matches(".*[A-Z].*") && all.matches(".*[a-z].*") && all.matches(".*[0-9].*") && all.matches(".*[^A-Za-z0-9].*"));
            assertTrue(PasswordMakerView.generatePassword(length, false, false, true, false).matches("[0-9]+"));
            assertTrue(PasswordMakerView.generatePassword(length, true, false, false, true).matches("[^a-z0-9]+"));
        }
        // These cases pin the strength levels. "Ab1!xyz" has all four classes but 7 characters and
        // is weak, as is the 8-character "abcdefg1". The 12-character lowercase-and-digit
        // "abcdefgh1234" is poor. With all four classes, 9 characters rate good and 12 rate
        // strong_enough.
        assertEquals(R.string.pwd_weak, PasswordMakerView.passwordStrength("Ab1!xyz"));
        assertEquals(R.string.pwd_weak, PasswordMakerView.passwordStrength("abcdefg1"));
        assertEquals(R.string.pwd_poor, PasswordMakerView.passwordStrength("abcdefgh1234"));
        assertEquals(R.string.pwd_good, PasswordMakerView.passwordStrength("Abcdefg1!"));
        assertEquals(R.string.strong_enough, PasswordMakerView.passwordStrength("Abcdefg1!xyz"));
    }
}
