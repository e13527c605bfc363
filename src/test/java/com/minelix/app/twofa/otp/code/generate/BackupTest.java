package com.minelix.app.twofa.otp.code.generate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.billingclient.api.TestPurchases;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.Activity.PurchaseView;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.Databse.ProviderHelper;
import com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup.GoogleCloud_Activity;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.TokenEvent;
import com.minelix.standin.DriveServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Drive backup and JSON export/import, from the settings screen; both behind the purchase. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private static final String ALICE = "otpauth://totp/Acme:alice@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Acme";
    private static final String BOB = "otpauth://totp/Ops:bob?secret=GEZDGNBVGY3TQOJQ&issuer=Ops";
    /**
     * The texts the main list should show for ALICE and BOB; checked with containsAll, so order
     * and any other texts do not matter.
     */
    private static final List<String> BOTH = Arrays.asList("Acme", "alice@example.com", "Ops", "bob");

    private Context context;
    private ActivityController<PrimaryScreen> main;
    /**
     * True while the main controller is resumed; tearDown pauses and stops it only then, since
     * settings() has already done so otherwise.
     */
    private boolean mainResumed;

    @Before
    public void setUp() throws Exception {
        context = AppHost.prepare();
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES);
        GoogleCloud_Activity.DRIVE_ROOT_URL = DriveServer.start();
        main = Robolectric.buildActivity(PrimaryScreen.class).setup();
        // The first load must be finished before accounts are posted; an account stored during a
        // load could be missed by the loader.
        awaitList();
        mainResumed = true;
    }

    @After
    public void tearDown() {
        // The app bus is static: a main screen left alive would take the next test's accounts.
        if (mainResumed) {
            main.pause().stop();
        }
        main.destroy();
        // A static default that outlives the test: later tests would start with auto-backup on.
        PrimaryScreen.is_Switch_Auto_Backup = false;
        TestPurchases.set();
        SignInStandInActivity.localEmail = "user@localhost";
    }

    @Test
    public void backupThenRestoreBringsWipedAccountsBack() {
        pay();
        add(ALICE);
        add(BOB);
        // Shown before any backup; after the backup and restore it is expected to be GONE.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.relUnProtect).getVisibility());
        Activity settings = settings();
        Activity backup = signedInBackup(settings);

        click(backup, R.id.res_Backup);
        awaitDialog("Your data is upload on drive successfully");
        // tviewNoToken shows how many accounts were uploaded, here ALICE and BOB.
        assertEquals("2", text(backup, R.id.tviewNoToken));
        backup.finish();

        // Wipes every account through the provider, so the count after the restore can only come
        // from the Drive copy.
        context.getContentResolver().delete(ProviderHelper.GENERATE_TOKEN_URI, null, null);
        // The backup screen was finished above, so it is reopened from settings.
        backup = open(settings, R.id.backup_layout);
        click(backup, R.id.res_Restore);
        awaitDialog("Your data is retrieve from drive successfully");
        assertEquals("2", text(backup, R.id.tviewNoToken));

        // A download that cannot be put in place (no room, say) ends in the failure dialog.
        String databases = DatabaseManager.DB_PATH;
        // A database folder that does not exist, so the downloaded file cannot be written into
        // place; the real path is restored right after.
        DatabaseManager.DB_PATH = databases + "missing/";
        click(backup, R.id.res_Restore);
        awaitDialog("Your data is retrieve from drive failed");
        DatabaseManager.DB_PATH = databases;
        backToMain(settings, backup);
        assertTrue(listed().containsAll(BOTH));
        assertEquals(View.GONE, main.get().findViewById(R.id.relUnProtect).getVisibility());
    }

    @Test
    public void autoBackupUploadsAnAddedAccountAndBackupsBelongToTheAccount() {
        pay();
        Activity settings = settings();
        Activity backup = signedInBackup(settings);
        // The last dialog at this point is the sign-in's "Data Not Found"; if it is still the
        // latest after the switch, no backup or restore dialog appeared.
        Dialog signedIn = ShadowDialog.getLatestDialog();
        click(backup, R.id.switchAutoBackup);
        // Turning it on backs up and restores nothing.
        assertEquals(signedIn, ShadowDialog.getLatestDialog());
        backToMain(settings, backup);

        // Drive out of reach: the upload's failure is told, not a success.
        String drive = GoogleCloud_Activity.DRIVE_ROOT_URL;
        // A loopback port with nothing expected to listen, so the upload triggered by add() fails.
        GoogleCloud_Activity.DRIVE_ROOT_URL = "http://127.0.0.1:9/";
        add(BOB);
        AppHost.await(() -> "Error upload".equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload must not also be reported as a success.
        assertFalse(ShadowToast.showedToast("Upload success"));
        GoogleCloud_Activity.DRIVE_ROOT_URL = drive;

        add(ALICE);
        AppHost.await(() -> "Upload success".equals(ShadowToast.getTextOfLatestToast()));
        backup = open(settings(), R.id.backup_layout);
        click(backup, R.id.res_Restore);
        awaitDialog("Your data is retrieve from drive successfully");
        // Two accounts come back: the backup made when ALICE was added also holds BOB, who was
        // stored while Drive was out of reach.
        assertEquals("2", text(backup, R.id.tviewNoToken));

        // Another account has its own, empty Drive folder.
        SignInStandInActivity.localEmail = "other@localhost";
        // Opens the account menu and picks change account; the new sign-in restores at once from
        // the other email's folder.
        click(backup, R.id.res_google_ac_edit);
        click(backup, R.id.tview_ChangeAccount);
        signIn(backup);
        awaitDialog("Data Not Found");

        click(backup, R.id.res_google_ac_edit);
        // Logging out must hide the signed-in details and show the sign-in row again.
        click(backup, R.id.tview_LogOut);
        AppHost.idle(100);
        assertEquals(View.VISIBLE, backup.findViewById(R.id.lout_all_sign_in).getVisibility());
        assertEquals(View.GONE, backup.findViewById(R.id.lout_signin_detail).getVisibility());
    }

    @Test
    public void exportThenImportIntoAnEmptyApp() throws Exception {
        pay();
        add(ALICE);
        add(BOB);
        Activity settings = settings();
        Activity port = open(settings, R.id.rlw_ImpExp);
        click(port, R.id.ll_Export);
        awaitDialog(context.getString(R.string.export_in_folder));
        // One file in public Downloads, named Authenticator__ followed by 8 digits, an underscore
        // and 6 digits, with .json.
        File[] exported = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.matches("Authenticator__\\d{8}_\\d{6}\\.json"));
        assertEquals(1, exported.length);
        // The export is a JSON array with one otpauth URI per account; the first keeps ALICE's
        // issuer and secret.
        JSONArray uris = new JSONArray(new String(Files.readAllBytes(exported[0].toPath()), StandardCharsets.UTF_8));
        assertEquals(2, uris.length());
        assertTrue(uris.getString(0).startsWith("otpauth://totp/Acme:") && uris.getString(0).contains("secret=JBFHX9CSUMMI2IFV"));

        // With the accounts deleted, the list afterwards shows only what the import added.
        context.getContentResolver().delete(ProviderHelper.GENERATE_TOKEN_URI, null, null);
        importFile(port, Uri.fromFile(exported[0]));
        awaitDialog(context.getString(R.string.data_import_success));
        backToMain(settings, port);
        assertTrue(listed().containsAll(BOTH));
    }

    @Test
    public void unpaidBackupAndImportExportOpenThePurchaseScreen() {
        Activity settings = settings();
        Activity backup = open(settings, R.id.backup_layout);
        // Without the purchase, the switch stays off, the sign-in row stays hidden and the
        // purchase screen starts instead.
        click(backup, R.id.switch_google_sync);
        assertFalse(((CompoundButton) backup.findViewById(R.id.switch_google_sync)).isChecked());
        assertEquals(View.GONE, backup.findViewById(R.id.lout_all_sign_in).getVisibility());
        assertEquals(PurchaseView.class.getName(), AppHost.next(backup).getComponent().getClassName());

        Activity port = open(settings, R.id.rlw_ImpExp);
        for (int row : new int[]{R.id.ll_import, R.id.ll_Export}) {
            click(port, row);
            assertEquals(PurchaseView.class.getName(), AppHost.next(port).getComponent().getClassName());
        }
    }

    @Test
    public void exportWithNoAccountsAndImportOfAnUnreadableFileAreRefused() throws Exception {
        pay();
        Activity port = open(settings(), R.id.rlw_ImpExp);
        click(port, R.id.ll_Export);
        // With no accounts, export only shows this toast.
        assertEquals(context.getString(R.string.there_is_no_data_for_uploading), ShadowToast.getTextOfLatestToast());

        // Plain text, not a JSON array, so the import fails and adds nothing.
        File notJson = new File(context.getCacheDir(), "accounts.txt");
        Files.write(notJson.toPath(), "alice, bob".getBytes(StandardCharsets.UTF_8));
        importFile(port, Uri.fromFile(notJson));
        awaitDialog(context.getString(R.string.import_error));
        assertEquals(0, listed().size());
    }

    @Test
    public void storageDeniedTwiceOffersTheAppSettings() {
        pay();
        shadowOf((Application) context).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity port = open(settings(), R.id.rlw_ImpExp);
        String[] asked = {Manifest.permission.READ_MEDIA_IMAGES};
        // The first denial shows no dialog; each click asks for the permission again, and the test
        // answers with a denial for request code 1.
        for (int row : new int[]{R.id.ll_Export, R.id.ll_import}) {
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());
            click(port, row);
            assertArrayEquals(asked, shadowOf(port).getLastRequestedPermission().requestedPermissions);
            port.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        }
        // After the second denial the app shows the dialog that offers the app settings.
        awaitDialog(context.getString(R.string.permision_denied_details));
    }

    /** Billing reports the yearly plan as owned; the app reads it as PurchaseView does on resume. */
    private void pay() {
        TestPurchases.set(context.getString(R.string.YEARLY_PURCHASE_ID));
        // The app asks billing again for owned purchases, and the main looper then delivers the
        // answer.
        MainApplication.manager.getBackPurchasePlane(main.get());
        AppHost.idle(100);
    }

    /** A scanned or typed account reaches the main screen as a TokenEvent on the app bus. */
    private void add(String uri) {
        MainApplication.getBus().post(new TokenEvent(uri));
        // Lets the main screen handle the event and store the account before the list reload is
        // awaited.
        AppHost.idle(500);
        awaitList();
    }

    private Activity settings() {
        main.get().findViewById(R.id.imw_menus).performClick();
        Intent intent = AppHost.next(main.get());
        // Done by hand because AppHost.open builds a new activity and does not move the main
        // controller through its lifecycle.
        main.pause().stop();
        mainResumed = false;
        return AppHost.open(intent);
    }

    private void backToMain(Activity... screens) {
        for (Activity screen : screens) {
            screen.finish();
        }
        // restart then resume, as Android does for a stopped activity when the screens above it
        // finish.
        main.restart().resume();
        mainResumed = true;
        AppHost.idle(500);
        awaitList();
    }

    private void awaitList() {
        AppHost.await(() -> AppHost.listLoaded(main.get()));
    }

    private List<String> listed() {
        return AppHost.visibleTexts(main.get().findViewById(R.id.recycle_code));
    }

    private static Activity open(Activity from, int row) {
        // The row's click starts the next screen; AppHost.open builds that screen from the
        // recorded intent.
        click(from, row);
        return AppHost.open(AppHost.next(from));
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.idle(100);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The sign-in picker answers as the system would pass its result back. */
    private static void signIn(Activity screen) {
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // 400 is the request code the backup screen uses for the account picker.
        assertEquals(400, request.requestCode);
        Activity picker = AppHost.open(request.intent);
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The system file picker returns the chosen file. */
    private static void importFile(Activity port, Uri file) {
        click(port, R.id.ll_import);
        IntentForResult pick = shadowOf(port).getNextStartedActivityForResult();
        // The import row asks for a file with ACTION_GET_CONTENT under request code 100; the
        // chosen file comes back as the result's data.
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(port).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
    }

    /** Settings, backup screen, sync on, sign in: the sign-in restores at once and finds no backup yet. */
    private static Activity signedInBackup(Activity settings) {
        Activity backup = open(settings, R.id.backup_layout);
        // Turning sync on reveals the sign-in row that the next click uses.
        click(backup, R.id.switch_google_sync);
        click(backup, R.id.lout_all_sign_in);
        signIn(backup);
        awaitDialog("Data Not Found");
        return backup;
    }

    /** Waits for the Drive calls and background work until a dialog shows this message. */
    private static void awaitDialog(String message) {
        AppHost.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog with a standard message view can match; the dialog must also still be
            // showing, so an old dialog that was dismissed never counts.
            TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return text != null && dialog.isShowing() && message.equals(text.getText().toString());
        });
    }
}
