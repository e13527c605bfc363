/*
 * Manages a screen that uploads the app's database file to Google Drive under the name "db" and
 * downloads it back into files/tokens.db, after which DatabaseManager rebuilds the data. Sign-in
 * goes through the GoogleCloud_Activity parent, whose onDriveSignInComplete hook creates the
 * DriveData_Repository that every upload and restore needs; each action stops with a toast while
 * that repository is null. Two switches drive the view state: the sync switch, saved as "Switch",
 * decides whether the sign-in prompt or the account details appear, and the auto-backup switch,
 * saved as "isSwitchAutoBackupKey" and mirrored in PrimaryScreen.is_Switch_Auto_Backup, starts an
 * upload when turned on. onCreate and onResume rebuild the same view state from shared
 * preferences, which the upload tasks write: the backup date, the token and password counts and
 * "isBackup". Each transfer runs as an AsyncTask whose doInBackground only starts a Drive task,
 * and the outcome is handled in that task's listeners.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.SpHelperUtil;
import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup.DriveData_Repository;
import com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup.FileHelper_Class;
import com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup.GoogleCloud_Activity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.text.WordUtils;

public class TokenBackup_Activity extends GoogleCloud_Activity {


    /**
     * Remote name passed to Download_File and Upload_File by every task here, so a restore fetches
     * whatever the most recent upload wrote, whichever path started it.
     */
    private static final String google_Drive_Db_Path = "db";
    /**
     * Static so it outlives the gap between the click that starts sign-in and the
     * onDriveSignInComplete callback; true means a restore runs as soon as sign-in finishes. Both
     * the completion and the error callback reset it to false.
     */
    public static boolean isLogin_Restore = false;
    /**
     * Set by BackupProcessMethod and consumed by onCreate or onResume, which on seeing it recount
     * via countTokensInBackup, refresh the two counters and clear it. It is consumed only when
     * sync is on and an account is signed in; otherwise it stays true.
     */
    public static boolean isAuto_Backup = false;
    /**
     * Null until onDriveSignInComplete runs; every upload and restore path checks it first and
     * stops with a toast while it is null.
     */
    DriveData_Repository driveData_repository;
    GoogleSignInClient google_SignIn_Client;
    LinearLayout signIn_detail_Lay, all_sign_in_Lay;
    RelativeLayout res_Restore_Lay, res_Backup_Lay, rl_Layout;
    TextView tv_Backup_Date, tv_No_Token, tv_No_Pwd, tv_Device, txt_Change_Account, txt_Log_Out;
    TextView tv_Sign_Id;
    File db_Backup;
    SwitchCompat sw_syncControl, sw_autoBackup;
    /**
     * backup_DateStr is the "BackupDate" preference as read by onCreate and onResume; str_Date
     * holds the time formatted by the latest successful upload listener.
     */
    String backup_DateStr, str_Date;
    SpHelperUtil pref_class;
    String str_Email;
    /**
     * Values shown in the two counters. They start at 0 and are refreshed from the "no_of_token"
     * and "no_of_pwd" preferences by onResume, onDriveSignInComplete, executeBackupRestore and the
     * upload listeners.
     */
    long long_No_Token = 0, long_No_Pwd = 0;
    ImageView iv_editAcc, iv_Back, iv_bottom;
    TokenBackup_Activity tokenBackup_Activity;
    DatabaseManager database_class;

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These ConstantAds calls run before setContentView, so whatever they configure is already
        // in place when the layout is inflated.
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        ConstantAds.setSSFlag(this);
        ConstantAds.setLTR_RTL(this);

        setContentView(R.layout.activity_token_backup);
        MainApplication.getInstance().LogFirebaseEvent("24", TokenBackup_Activity.this.getClass().getSimpleName());
        pref_class = new SpHelperUtil(TokenBackup_Activity.this);
        // May be null; the signed-in branch further down shows "No Date Found" in that case.
        this.backup_DateStr = pref_class.getStringSharedPreferences("BackupDate");

        tokenBackup_Activity = new TokenBackup_Activity();
        database_class = new DatabaseManager(TokenBackup_Activity.this);
        // A failure here is only logged, so the screen still opens with whatever data is present.
        try {
            database_class.oldDataIntegration();
        } catch (Exception e) {
            android.util.Log.e("TAG", "noteWebsiteDatabaseService oldDataMerge: " + e.getMessage());
        }

        this.str_Email = pref_class.getStringSharedPreferences("EmailID");

        // Must run before anything below, since every later step reads or writes the views it
        // looks up.
        retrieveViews();

        // The sync switch is restored from the "Switch" preference that the sync listener writes
        // on every toggle.
        sw_syncControl.setChecked(pref_class.getBooleanSharedPreferences("Switch"));
        google_SignIn_Client = GoogleSignIn.getClient(TokenBackup_Activity.this, getGoogleSignInOptions());
        tv_Device.setText(getDeviceName());
        sw_autoBackup.setChecked(PrefUtils.getInstance().getBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup));

        // Three outcomes: sync on and signed in shows the account details; sync on without an
        // account shows the sign-in prompt; sync off hides both. The last two also force
        // auto-backup off.
        if (sw_syncControl.isChecked()) {

            if (isSignedIn()) {
                // An account already cached by GoogleSignIn is handed straight to the inherited
                // onGoogleSignedInSuccess with no sign-in screen; driveData_repository itself is
                // assigned only in onDriveSignInComplete.
                onGoogleSignedInSuccess(GoogleSignIn.getLastSignedInAccount(TokenBackup_Activity.this));
                PrefUtils.getInstance().putBoolean("isBackup", PrefUtils.getInstance().getBoolean("isBackup"));
                tv_Sign_Id.setText(this.str_Email);
                signIn_detail_Lay.setVisibility(View.VISIBLE);

                if (this.backup_DateStr != null) {

                    this.tv_Backup_Date.setText(this.backup_DateStr);
                } else {

                    this.tv_Backup_Date.setText("No Date Found");
                }

                if (isAuto_Backup) {
                    database_class.countTokensInBackup();
                    long_No_Token = pref_class.getLongSharedPreferences("no_of_token");
                    long_No_Pwd = pref_class.getLongSharedPreferences("no_of_pwd");

                    tv_No_Token.setText(String.valueOf(long_No_Token));
                    tv_No_Pwd.setText(String.valueOf(long_No_Pwd));
                    isAuto_Backup = false;

                } else {
                    // In onCreate both fields still hold their initial 0 here, so the counters
                    // read 0 until onResume, which follows, reloads them from preferences.
                    tv_No_Token.setText(String.valueOf(long_No_Token));
                    tv_No_Pwd.setText(String.valueOf(long_No_Pwd));
                }
            } else {

                PrefUtils.getInstance().putBoolean("isBackup", false);
                all_sign_in_Lay.setVisibility(View.VISIBLE);
                signIn_detail_Lay.setVisibility(View.GONE);
                // Auto-backup is turned off in the static flag and the preference alike, then the
                // switch is set from the preference.
                PrimaryScreen.is_Switch_Auto_Backup = false;
                PrefUtils.getInstance().putBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup);
                sw_autoBackup.setChecked(PrefUtils.getInstance().getBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup));

            }
        } else {
            // Same auto-backup reset as above, with both layouts hidden because sync is off.
            PrefUtils.getInstance().putBoolean("isBackup", false);
            all_sign_in_Lay.setVisibility(View.GONE);
            signIn_detail_Lay.setVisibility(View.GONE);
            PrimaryScreen.is_Switch_Auto_Backup = false;
            PrefUtils.getInstance().putBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup);
            sw_autoBackup.setChecked(PrefUtils.getInstance().getBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup));

        }

        // Listeners are attached only after all the startup setChecked calls above, so those calls
        // neither start an upload nor open the purchase screen.
        handleClick();
    }

    /**
     * Signed in only means GoogleSignIn has a cached last account; it says nothing about whether
     * driveData_repository exists yet.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(TokenBackup_Activity.this) != null;
    }

    /**
     * Receives the Drive service from the parent's sign-in flow, wraps it in the repository that
     * every transfer uses, and switches the view to the account details with counts read from
     * preferences.
     */
    @Override
    protected void onDriveSignInComplete(Drive drive) {

        this.driveData_repository = new DriveData_Repository(drive);
        signIn_detail_Lay.setVisibility(View.VISIBLE);
        all_sign_in_Lay.setVisibility(View.GONE);
        tv_Sign_Id.setText(this.str_Email);
        long_No_Token = pref_class.getLongSharedPreferences("no_of_token");
        long_No_Pwd = pref_class.getLongSharedPreferences("no_of_pwd");
        tv_No_Token.setText(String.valueOf(long_No_Token));
        tv_No_Pwd.setText(String.valueOf(long_No_Pwd));

        // The stored date of the last upload, which every upload writes.
        tv_Backup_Date.setText(pref_class.getStringSharedPreferences("BackupDate"));


        // A restore requested by the sign-in layout or by the change-account action runs at once
        // with the new repository; the flag is then cleared so a later sign-in does not restore
        // again.
        if (isLogin_Restore) {
            Toast.makeText(TokenBackup_Activity.this, "Google Sign In Successfully", Toast.LENGTH_SHORT).show();
            restoreDataInit(driveData_repository, TokenBackup_Activity.this);
            isLogin_Restore = false;
        }

    }

    /**
     * Clearing isLogin_Restore here keeps a failed sign-in from turning the next successful one
     * into a restore.
     */
    @Override
    protected void onDriveSignInError(ApiException e) {
        Toast.makeText(TokenBackup_Activity.this, "Google Sign In Failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
        isLogin_Restore = false;
    }

    /**
     * Restore used right after sign-in: the same file preparation as restoreData, but on the given
     * activity with a user-cancelable loading dialog, and the counters are not refreshed
     * afterwards.
     */
    private void restoreDataInit(DriveData_Repository drive_Data_repository, Activity activity) {

        if (drive_Data_repository == null) {
            Toast.makeText(activity, "message_google_sign_in_failed", Toast.LENGTH_SHORT).show();
            return;
        }

        // Target is tokens.db in the app's private files directory; its parent directories are
        // created and any older copy is deleted before the download writes the file.
        File db_Restore = new File((new StringBuilder()).append(activity.getFilesDir().getPath()).append("/tokens.db").toString());
        db_Restore.getParentFile().mkdirs();
        db_Restore.delete();
        Log.e("TAG", "restoreData: " + db_Restore.getPath());
        new ProcessRestoreSign(db_Restore, activity).execute();
    }

    /**
     * Looks up every view the listeners and lifecycle methods use; the account panel rl_Layout
     * starts hidden and is shown only by the edit icon.
     */
    private void retrieveViews() {
        sw_syncControl = findViewById(R.id.switch_google_sync);
        res_Restore_Lay = findViewById(R.id.res_Restore);
        res_Backup_Lay = findViewById(R.id.res_Backup);
        tv_Sign_Id = findViewById(R.id.tviewSignId);
        tv_Backup_Date = findViewById(R.id.tviewBackupDate);
        signIn_detail_Lay = findViewById(R.id.lout_signin_detail);
        all_sign_in_Lay = findViewById(R.id.lout_all_sign_in);
        iv_editAcc = findViewById(R.id.res_google_ac_edit);
        tv_Device = findViewById(R.id.tviewDevice);
        tv_No_Token = findViewById(R.id.tviewNoToken);
        tv_No_Pwd = findViewById(R.id.tviewNoPwd);
        iv_Back = findViewById(R.id.res_back);
        rl_Layout = findViewById(R.id.rout_Layout);
        txt_Change_Account = findViewById(R.id.tview_ChangeAccount);
        txt_Log_Out = findViewById(R.id.tview_LogOut);
        iv_bottom = findViewById(R.id.res_bottom);
        sw_autoBackup = findViewById(R.id.switchAutoBackup);
        rl_Layout.setVisibility(View.GONE);
    }

    private void handleClick() {
        // Sync switch listener: turning it on shows either the account details or the sign-in
        // prompt, and turning it off hides both; each path saves the new state as "Switch".
        sw_syncControl.setOnCheckedChangeListener((compoundButton, on) -> {

            if (on) {

                // Turning sync on needs a subscription or a lifetime purchase; without either the
                // switch is reset and PurchaseView opens.
                if (ConstantAds.isSubScribe() || ConstantAds.isLifeTimePurchase()) {

                    if (isSignedIn()) {
                        onGoogleSignedInSuccess(GoogleSignIn.getLastSignedInAccount(TokenBackup_Activity.this));
                        signIn_detail_Lay.setVisibility(View.VISIBLE);
                    } else {
                        all_sign_in_Lay.setVisibility(View.VISIBLE);
                    }

                    pref_class.savedBooleanSharedPreferences("Switch", true);

                } else {

                    // setChecked(false) calls this listener again with on false, which saves
                    // "Switch" as false and hides both layouts before PurchaseView starts.
                    sw_syncControl.setChecked(false);
                    startActivity(new Intent(getApplicationContext(), PurchaseView.class));

                }
            } else {
                // Switching off only saves the state and hides the views; the Google account stays
                // signed in.
                pref_class.savedBooleanSharedPreferences("Switch", false);

                if (signIn_detail_Lay.getVisibility() == View.VISIBLE) {

                    signIn_detail_Lay.setVisibility(View.GONE);
                }

                all_sign_in_Lay.setVisibility(View.GONE);
            }
        });

        this.sw_autoBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {



            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on) {

                // The static PrimaryScreen flag and the preference both get the new value, and the
                // preference is read back for the log and the check below, so the value read
                // equals on.
                PrimaryScreen.is_Switch_Auto_Backup = on;
                PrefUtils.getInstance().putBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup);
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), "autoBackup_" + PrefUtils.getInstance().getBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup));

                if (PrefUtils.getInstance().getBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup)) {
                    // Turning auto-backup on starts an upload, and no restore that could put an
                    // older backup over the accounts. It stops early with a toast while
                    // driveData_repository is null.
                    processBackup();
                }
            }
        });

        all_sign_in_Lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Flags a restore before sign-in begins, so onDriveSignInComplete downloads the
                // backup as soon as the account is connected.
                isLogin_Restore = true;
                beginGoogleDriveSignIn();
            }
        });

        res_Backup_Lay.setOnClickListener(view -> {

            MainApplication.getInstance().clickLogFirebaseEvent("Click_2", TokenBackup_Activity.this.getClass().getSimpleName(), "backup_btn_click");

            // The file uploaded is the local database path taken from FileHelper_Class.
            db_Backup = new File((FileHelper_Class.DATA_DIRECTORY_DATABASE.getPath()));
            if (driveData_repository == null) {
                Toast.makeText(TokenBackup_Activity.this, "Google Sign In Failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // A manual upload needs at least one of the "Token" and "Login" flags, whereas
            // processBackup for auto-backup needs both.
            if (pref_class.getBooleanSharedPreferences("Token") || pref_class.getBooleanSharedPreferences("Login")) {
                new ProcessUploadBackup(db_Backup).execute();
            } else {
                Toast.makeText(TokenBackup_Activity.this, "There is no data for uploading", Toast.LENGTH_SHORT).show();
            }
        });

        res_Restore_Lay.setOnClickListener(view -> {

            // The click is logged after restoreData, even when restoreData returns early because
            // there is no repository.
            restoreData();

            MainApplication.getInstance().clickLogFirebaseEvent("Click_3", TokenBackup_Activity.this.getClass().getSimpleName(), "restore_btn_click");

        });

        iv_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        iv_editAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rl_Layout is shown by the edit icon and hidden by the bottom icon and by both
                // account actions below.
                rl_Layout.setVisibility(View.VISIBLE);
            }
        });

        iv_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_Layout.setVisibility(View.GONE);
            }
        });

        txt_Change_Account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signs out through a new client built from the parent's sign-in options.
                // onComplete runs whether sign-out succeeded or failed, so after a failure the
                // failure toast appears and a new sign-in still begins.
                GoogleSignIn.getClient(TokenBackup_Activity.this, getGoogleSignInOptions()).signOut()
                        .addOnCompleteListener(TokenBackup_Activity.this, new OnCompleteListener<Void>() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onComplete(@NonNull Task<Void> task_signin) {
                                signIn_detail_Lay.setVisibility(View.GONE);
                                all_sign_in_Lay.setVisibility(View.VISIBLE);
                                // Set before beginGoogleDriveSignIn, so the new account's sign-in
                                // ends in a restore from that account's backup.
                                isLogin_Restore = true;

                                beginGoogleDriveSignIn();
                                PrefUtils.getInstance().putBoolean("isBackup", false);

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(TokenBackup_Activity.this, "Unable to sign out.", Toast.LENGTH_SHORT).show();
                            }
                        });
                // The panel is hidden at once, without waiting for the sign-out task.
                rl_Layout.setVisibility(View.GONE);
            }
        });

        txt_Log_Out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The complete listener is bound to this activity, so it is dropped if the
                // activity stops before sign-out finishes; the failure listener is not bound.
                // Log-out changes only the view and "isBackup", and the sync switch keeps its
                // state.
                GoogleSignIn.getClient(TokenBackup_Activity.this, getGoogleSignInOptions()).signOut()
                        .addOnCompleteListener(TokenBackup_Activity.this, new OnCompleteListener<Void>() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onComplete(@NonNull Task<Void> task_signin) {
                                Toast.makeText(TokenBackup_Activity.this, "Sign-Out is done...!!", Toast.LENGTH_SHORT).show();
                                all_sign_in_Lay.setVisibility(View.VISIBLE);
                                signIn_detail_Lay.setVisibility(View.GONE);
                                PrefUtils.getInstance().putBoolean("isBackup", false);

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(TokenBackup_Activity.this, "Unable to sign out.", Toast.LENGTH_SHORT).show();
                            }
                        });

                rl_Layout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Restore from the restore button: the same file preparation as restoreDataInit, then
     * executeBackupRestore, which shows a progress dialog and also refreshes the counters.
     */
    private void restoreData() {

        if (driveData_repository == null) {
            Toast.makeText(TokenBackup_Activity.this, "message_google_sign_in_failed", Toast.LENGTH_SHORT).show();
            return;
        }

        File db_Restore = new File((new StringBuilder()).append(getFilesDir().getPath()).append("/tokens.db").toString());
        db_Restore.getParentFile().mkdirs();
        db_Restore.delete();

        new executeBackupRestore(db_Restore).execute();
    }

    /**
     * Upload started by turning auto-backup on; unlike the backup button it shows no progress
     * dialog, and when either flag is unset it only logs.
     */
    private void processBackup() {
        db_Backup = new File((FileHelper_Class.DATA_DIRECTORY_DATABASE.getPath()));
        if (driveData_repository == null) {
            Toast.makeText(TokenBackup_Activity.this, "Google Sign In Failed", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pref_class.getBooleanSharedPreferences("Token") && pref_class.getBooleanSharedPreferences("Login")) {
            new handleAutoSwitchBackup(db_Backup).execute();
        } else {
            Log.e("TAG === ", "processBackup: No Data Uploading");
        }
    }

    /**
     * Takes any Dialog, so both the ProgressDialog of the button tasks and the plain loading
     * Dialog of ProcessRestoreSign work. It closes that dialog first, then shows a non-cancelable
     * alert that only its Ok button closes.
     */
    private void showDialog(Activity activity, String msg, String title, Dialog loadingDialog) {
        loadingDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setNegativeButton("Ok", (dialog, which) -> dialog.cancel());

        AlertDialog ad_dialog = builder.create();
        ad_dialog.show();
    }

    /**
     * Avoids repeating the maker in the name. Example: manufacturer "acme", model "acme phone 2"
     * gives "Acme Phone 2"; manufacturer "acme", model "X10" gives "Acme X10". The prefix test is
     * case-sensitive, so manufacturer "Acme" with model "acme phone" goes to the second branch and
     * gives "Acme acme phone".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return WordUtils.capitalize(model);
        } else {
            return WordUtils.capitalize(manufacturer) +
                    " " + model;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Preferences are reloaded every time the screen returns, so values written by an upload
        // or restore since the last visit appear; the branches then mirror onCreate, except that
        // the signed-in branch also hides the sign-in prompt.
        this.backup_DateStr = pref_class.getStringSharedPreferences("BackupDate");
        this.str_Email = pref_class.getStringSharedPreferences("EmailID");
        long_No_Token = pref_class.getLongSharedPreferences("no_of_token");
        long_No_Pwd = pref_class.getLongSharedPreferences("no_of_pwd");

        if (sw_syncControl.isChecked()) {

            if (isSignedIn()) {

                all_sign_in_Lay.setVisibility(View.GONE);
                signIn_detail_Lay.setVisibility(View.VISIBLE);
                tv_Sign_Id.setText(this.str_Email);


                if (this.backup_DateStr != null) {

                    this.tv_Backup_Date.setText(this.backup_DateStr);


                } else {
                    this.tv_Backup_Date.setText("No Date Found");
                }

                if (TokenBackup_Activity.isAuto_Backup) {
                    database_class.countTokensInBackup();
                    long_No_Token = pref_class.getLongSharedPreferences("no_of_token");
                    long_No_Pwd = pref_class.getLongSharedPreferences("no_of_pwd");

                    tv_No_Token.setText(String.valueOf(long_No_Token));
                    tv_No_Pwd.setText(String.valueOf(long_No_Pwd));
                    isAuto_Backup = false;
                } else {

                    tv_No_Token.setText(String.valueOf(long_No_Token));
                    tv_No_Pwd.setText(String.valueOf(long_No_Pwd));
                }
            } else {
                PrefUtils.getInstance().putBoolean("isBackup", false);
                all_sign_in_Lay.setVisibility(View.VISIBLE);
                signIn_detail_Lay.setVisibility(View.GONE);

                // The listeners are attached by now, so if auto-backup was on, setChecked(false)
                // calls its listener with false: the preference is written again and the click is
                // logged, but no upload starts.
                PrimaryScreen.is_Switch_Auto_Backup = false;
                PrefUtils.getInstance().putBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup);
                sw_autoBackup.setChecked(PrefUtils.getInstance().getBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup));

            }
        } else {
            PrefUtils.getInstance().putBoolean("isBackup", false);
            all_sign_in_Lay.setVisibility(View.GONE);
            signIn_detail_Lay.setVisibility(View.GONE);

            PrimaryScreen.is_Switch_Auto_Backup = false;
            PrefUtils.getInstance().putBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup);
            sw_autoBackup.setChecked(PrefUtils.getInstance().getBoolean("isSwitchAutoBackupKey", PrimaryScreen.is_Switch_Auto_Backup));

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Public upload entry that takes its activity, repository and preferences from the caller
     * instead of this screen's fields. isAuto_Backup is set first, even when the repository turns
     * out to be null, so the next onCreate or onResume of this screen recounts the backup.
     */
    public void BackupProcessMethod(Activity activity, DriveData_Repository drive_Data_repository, SpHelperUtil pref_helperUtil) {
        isAuto_Backup = true;
        db_Backup = new File((FileHelper_Class.DATA_DIRECTORY_DATABASE.getPath()));

        if (drive_Data_repository == null) {
            Toast.makeText(activity, "Google Sign In Failed", Toast.LENGTH_SHORT).show();
            return;
        }

        new autoBackupUploadHandler(db_Backup, drive_Data_repository, activity, pref_helperUtil).execute();
    }

    /**
     * Restore task used after sign-in. doInBackground only starts the download and returns null,
     * so onPostExecute runs before the outcome is known; the listeners run on the main thread and
     * close the loading dialog through showDialog.
     */
    public class ProcessRestoreSign extends AsyncTask<String, String, String> {

        /**
         * Written only inside the listeners, after doInBackground has already returned.
         */
        public boolean isSuccess = false;

        File DB;
        Activity activity;
        Dialog dialogLoading;

        public ProcessRestoreSign(File db_BackUp, Activity activity) {
            DB = db_BackUp;
            this.activity = activity;

        }

        protected void onPreExecute() {
            super.onPreExecute();
            dialogLoading = new Dialog(activity);
            dialogLoading.setContentView(R.layout.pop_load);
            dialogLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The user can dismiss the loading dialog; the download carries on, and showDialog
            // still dismisses it and shows the result.
            dialogLoading.setCancelable(true);
            dialogLoading.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            driveData_repository.Download_File(DB, google_Drive_Db_Path)
                    .addOnSuccessListener(aVoid -> {
                        DatabaseManager db_Dup = null;
                        try {
                            db_Dup = new DatabaseManager(activity);
                            // The rebuild runs only after the download succeeded, using the
                            // activity passed into the task.
                            db_Dup.duplicateAndCreateDatabase(activity);
                            isSuccess = true;
                            showDialog(activity, "Your data is retrieve from drive successfully", "Successful", dialogLoading);
                        } catch (Exception | Error e) {
                            // A failed rebuild (a failed copy comes as an Error) ends like a failed
                            // download, on this listener's main thread.
                            isSuccess = false;
                            showDialog(activity, "Data Not Found", "Restore", dialogLoading);
                        }
                    })
                    .addOnFailureListener(e -> {
                        isSuccess = false;
                        showDialog(activity, "Data Not Found", "Restore", dialogLoading);
                    });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Restore task for the restore button; it works on this activity's fields and shows a
     * "Downloading..." spinner until a listener calls showDialog.
     */
    public class executeBackupRestore extends AsyncTask<String, String, String> {

        File DB;
        ProgressDialog cv_dialog;

        public executeBackupRestore(File DB_BackUp) {
            DB = DB_BackUp;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            cv_dialog = new ProgressDialog(TokenBackup_Activity.this);
            cv_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            cv_dialog.setMessage("Downloading...");
            cv_dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            driveData_repository.Download_File(DB, google_Drive_Db_Path)
                    .addOnSuccessListener(aVoid -> {
                        DatabaseManager db_Dup = null;
                        try {
                            db_Dup = new DatabaseManager(TokenBackup_Activity.this);
                            db_Dup.duplicateAndCreateDatabase(getApplicationContext());


                            // The counters are reloaded from preferences as they stand;
                            // countTokensInBackup is not called on this path, unlike after an
                            // upload.
                            long_No_Token = pref_class.getLongSharedPreferences("no_of_token");
                            long_No_Pwd = pref_class.getLongSharedPreferences("no_of_pwd");

                            tv_No_Token.setText(String.valueOf(long_No_Token));
                            tv_No_Pwd.setText(String.valueOf(long_No_Pwd));

                            showDialog(TokenBackup_Activity.this, "Your data is retrieve from drive successfully", "Success", cv_dialog);
                        } catch (Exception | Error e) {
                            // As in ProcessRestoreSign, a failed rebuild ends like a failed download.
                            showDialog(TokenBackup_Activity.this, "Your data is retrieve from drive failed", "Failed", cv_dialog);
                        }
                    })
                    .addOnFailureListener(e -> {
                        showDialog(TokenBackup_Activity.this, "Your data is retrieve from drive failed", "Failed", cv_dialog);
                    });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Upload task for the auto-backup switch; its success steps match ProcessUploadBackup, but
     * toasts replace the dialogs.
     */
    public class handleAutoSwitchBackup extends AsyncTask<String, String, String> {

        File DB;

        public handleAutoSwitchBackup(File db_BackUp) {
            DB = db_BackUp;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // This only starts the upload. The date, the counts, "isBackup" and the result toast
            // change only in the listeners.
            driveData_repository.Upload_File(DB, google_Drive_Db_Path)
                    .addOnSuccessListener(aVoid -> {
                        // The stored date has a two-digit day and month, a four-digit year and
                        // 24-hour time, formatted in the default locale; onCreate, onResume and
                        // onDriveSignInComplete show this same string.
                        Date currentTime = Calendar.getInstance().getTime();
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        str_Date = formatter.format(currentTime);
                        tv_Backup_Date.setText(str_Date);
                        pref_class.savedStringSharedPreferences("BackupDate", str_Date);

                        database_class.countTokensInBackup();
                        long_No_Token = pref_class.getLongSharedPreferences("no_of_token");
                        long_No_Pwd = pref_class.getLongSharedPreferences("no_of_pwd");

                        tv_No_Token.setText(String.valueOf(long_No_Token));
                        tv_No_Pwd.setText(String.valueOf(long_No_Pwd));

                        // "isBackup" becomes true only after a successful upload; sign-out, a
                        // missing account and turning sync off set it back to false.
                        PrefUtils.getInstance().putBoolean("isBackup", true);
                        Toast.makeText(TokenBackup_Activity.this, "Upload success", Toast.LENGTH_SHORT).show();
                    })
                    .addOnFailureListener(e -> {
                        Toast.makeText(TokenBackup_Activity.this, "Error upload", Toast.LENGTH_SHORT).show();
                    });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Runs the upload for BackupProcessMethod. It touches no views, only prefs and the database
     * counts, and toasts the upload's outcome once it is known.
     */
    public class autoBackupUploadHandler extends AsyncTask<String, String, String> {

        /**
         * Everything comes through the constructor, so the task needs none of this screen's views
         * or onCreate state.
         */
        File DB;
        Activity activity;
        DriveData_Repository repository;
        SpHelperUtil prefHelper;


        public autoBackupUploadHandler(File db_BackUp, DriveData_Repository drive_Data_repository, Activity activity, SpHelperUtil pref_helperUtil) {
            DB = db_BackUp;
            this.repository = drive_Data_repository;
            this.activity = activity;
            this.prefHelper = pref_helperUtil;
        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            // Uses the repository passed in, not driveData_repository.
            repository.Upload_File(DB, google_Drive_Db_Path)
                    .addOnSuccessListener(aVoid -> {
                        Date currentTime = Calendar.getInstance().getTime();
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        str_Date = formatter.format(currentTime);
                        prefHelper.savedStringSharedPreferences("BackupDate", str_Date);

                        // Replaces the outer database_class with one built on the caller's
                        // activity before counting, so it does not rely on the one made in
                        // onCreate.
                        database_class = new DatabaseManager(activity);
                        database_class.countTokensInBackup();
                        // The counts land only in the outer fields and the preferences; no view is
                        // updated here.
                        long_No_Token = prefHelper.getLongSharedPreferences("no_of_token");
                        long_No_Pwd = prefHelper.getLongSharedPreferences("no_of_pwd");

                        Toast.makeText(activity, "Upload success", Toast.LENGTH_SHORT).show();
                    })
                    .addOnFailureListener(e -> {
                        Toast.makeText(activity, "Error upload", Toast.LENGTH_SHORT).show();
                    });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Upload task for the backup button: an "Uploading..." spinner while it runs, then a result
     * alert.
     */
    public class ProcessUploadBackup extends AsyncTask<String, String, String> {

        File DB;
        ProgressDialog dialog;

        public ProcessUploadBackup(File db_BackUp) {
            DB = db_BackUp;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(TokenBackup_Activity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Uploading...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            driveData_repository.Upload_File(DB, google_Drive_Db_Path)
                    .addOnSuccessListener(aVoid -> {

                        // Same date format and same preference key as the auto-backup upload, so
                        // either path updates the date shown on this screen.
                        Date currentTime = Calendar.getInstance().getTime();
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        str_Date = formatter.format(currentTime);
                        tv_Backup_Date.setText(str_Date);
                        pref_class.savedStringSharedPreferences("BackupDate", str_Date);

                        database_class.countTokensInBackup();
                        long_No_Token = pref_class.getLongSharedPreferences("no_of_token");
                        long_No_Pwd = pref_class.getLongSharedPreferences("no_of_pwd");

                        tv_No_Token.setText(String.valueOf(long_No_Token));
                        tv_No_Pwd.setText(String.valueOf(long_No_Pwd));

                        PrefUtils.getInstance().putBoolean("isBackup", true);

                        // showDialog dismisses the "Uploading..." spinner before the result alert
                        // appears; the failure listener does the same.
                        showDialog(TokenBackup_Activity.this, "Your data is upload on drive successfully", "Upload success", dialog);
                    })
                    .addOnFailureListener(e ->
                    {
                        showDialog(TokenBackup_Activity.this, "Your data is not upload on drive", "Upload failed", dialog);
                    });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
