/*
 * Lets a paying user move authenticator tokens in and out of a JSON file. Export reads every token
 * from DatabaseManager into a JSONArray, names a file with a timestamp inside a ProcessSyncTask
 * and writes it to the public Downloads folder while a progress dialog shows. Import opens the
 * system content picker, reads the chosen file as one JSON array and posts one TokenEvent per
 * element on the MainApplication bus, so storing the tokens is left to the bus subscribers. Both
 * buttons first require a subscription or lifetime purchase and then the storage permission
 * checked by isPermissionMissing, and denials are counted through AppConfig.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.SpHelperUtil;
import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.AppConfig;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.ProcessSyncTask;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.TokenEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class ImportExportView extends AppCompatActivity {
    ImageView ivw_back;
    LinearLayout ll_import,ll_Export;
    DatabaseManager databaseManager ;
    SpHelperUtil spHelperUtil;
    /**
     * file_stamp is written by the export task and read when that task posts its result, so it
     * holds the name of the latest export; load_dlg is replaced on each export and dismissed by
     * writeJsonToFile.
     */
    String current_path,backup_path,file_stamp;
    Dialog load_dlg;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These ConstantAds calls run before super.onCreate, so whatever language, flag and theme
        // they apply is in place before the window and layout are built, while setLTR_RTL runs
        // after it.
        ConstantAds.setScreenLan(this);
        ConstantAds.setSSFlag(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_import_export);
        MainApplication.getInstance().LogFirebaseEvent("20",getClass().getSimpleName());
        current_path = DatabaseManager.DIRECTORY_DATABASE_FILE_NAME.toString();
        backup_path =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/tokens.db";
        databaseManager = new DatabaseManager(this);
        spHelperUtil = new SpHelperUtil(getApplicationContext());
        ivw_back = findViewById(R.id.imw_Back);
        ivw_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ll_import = findViewById(R.id.ll_import);
        ll_import.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1",getClass().getSimpleName(),getClass().getSimpleName()+"btn_importClick");
                // Without a subscription or lifetime purchase the user is sent to PurchaseView and
                // no picker opens; with one, a missing permission only triggers the request, so
                // the user has to tap again after granting.
                if (ConstantAds.isSubScribe() || ConstantAds.isLifeTimePurchase()) {
                    if (isPermissionMissing()) {
                        requestStoragePermission();
                    } else {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setType("*/*");
                        // onActivityResult does not compare request code 100 and treats any OK
                        // result as the import file.
                        startActivityForResult(i, 100);
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), PurchaseView.class));
                }
            }
        });

        ll_Export = findViewById(R.id.ll_Export);
        ll_Export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2",getClass().getSimpleName(),getClass().getSimpleName()+"btn_exportClick");
                if (ConstantAds.isSubScribe() || ConstantAds.isLifeTimePurchase()) {
                    if (isPermissionMissing()) {
                        requestStoragePermission();
                    } else {
                        // The "Token" boolean preference marks that tokens exist; when it is
                        // false, export stops with a toast before the database is read.
                        if (spHelperUtil.getBooleanSharedPreferences("Token")) {
                            showPopupDialog();
                        } else {
                            Toast.makeText(ImportExportView.this, getResources().getString(R.string.there_is_no_data_for_uploading), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), PurchaseView.class));
                }
            }
        });

    }

    /**
     * Shows the cancelable progress dialog, then reads all tokens and builds the JSON array on the
     * calling thread before the task starts, so the exported set is fixed at click time. The task
     * builds a name of Authenticator__, an eight-digit date, an underscore, a six-digit time and
     * .json in doInBackground, and writeJsonToFile uses it in onPostExecute, so this relies on
     * ProcessSyncTask running those two in that order.
     */
    private void showPopupDialog() {
        load_dlg = new Dialog(this);
        load_dlg.setContentView(R.layout.pop_load);
        load_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        load_dlg.setCancelable(true);
        load_dlg.show();

        List<Token> tokens = databaseManager.receiveAllTokensFromDb();
        JSONArray jsonArray = AddDataToJSON(tokens);
        new ProcessSyncTask(ImportExportView.this) {
            @Override
            public void doInBackground() {
                Date d = new Date();
                String timestamp=new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(d);
                file_stamp = "Authenticator__"+timestamp+".json";
            }

            @Override
            public void onPostExecute() {
                writeJsonToFile(jsonArray, file_stamp, getApplicationContext(),load_dlg);
            }
        }.execute();
    }

    // Returns true when the storage permission is still missing
    private boolean isPermissionMissing() {
        boolean denied;
        // From Android 13 the check uses READ_MEDIA_IMAGES and below it READ_EXTERNAL_STORAGE;
        // requestStoragePermission asks for the same permission on each side, so the two methods
        // stay in step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 or above
            denied = ContextCompat.checkSelfPermission(ImportExportView.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED;
        } else {
            denied = ContextCompat.checkSelfPermission(ImportExportView.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
        }
        return denied;
    }

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 or above: Request READ_MEDIA_IMAGES permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
        } else {
            // Below Android 13: Request READ_EXTERNAL_STORAGE permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }


    /**
     * Puts each Token object into the array as it is, in the order the database returned them; an
     * empty list gives an empty array.
     */
    private JSONArray AddDataToJSON(List<Token> tokens) {
        JSONArray jsonArray = new JSONArray();
        for (Token token : tokens) {
            jsonArray.put(token);
        }
        return jsonArray;
    }

    private void writeJsonToFile(JSONArray jsonArray, String fileName, Context context,Dialog progressDialog) {
        try {

            // The file goes straight into the public Downloads folder under the given name;
            // FileOutputStream overwrites an existing file of that name, which with a per-second
            // timestamp happens only for two exports in the same second.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // The bytes use the platform default charset, and try-with-resources closes the
                // stream before the dialog is dismissed, also when write throws.
                fos.write(jsonArray.toString().getBytes());
            }
            progressDialog.dismiss();
            showAlertDialog(ImportExportView.this, getString(R.string.export_in_folder), getString(R.string.export));


        } catch (IOException e) {
            // An IOException, for example from an unwritable folder, still dismisses the progress
            // dialog, and an error message takes the place of the success message.
            e.printStackTrace();
            progressDialog.dismiss();
            showAlertDialog(ImportExportView.this, getString(R.string.something_went_wrong), getString(R.string.export));

        }
    }

    /**
     * The alert cannot be cancelled, so back or a tap outside it does not close it; only the OK
     * button does.
     */
    public void showAlertDialog(Activity activity, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.ok), (dialog, which) ->
                dialog.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result counts, whatever the request code. A grant resets the count
        // kept by AppConfig and each denial raises it; from a count of 2 the denial dialog is
        // shown, for example on the second denial in a row after a reset.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            AppConfig.resetPermissionDeniedCount();
        } else {
            AppConfig.incrementPermissionDeniedCount();
            if (AppConfig.getPermissionDeniedCount() >= 2) {
                AppConfig.showPermissionDeniedDialog(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a choice imports nothing and reports nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        ContentResolver contentResolver = getContentResolver();
        try {
            // A null intent, a missing Uri or a stream that cannot be opened throws into the outer
            // catch, which shows the same import error.
            InputStream inputStream  = contentResolver.openInputStream(data.getData());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String jsonData  = stringBuilder.toString();
                JSONArray jsonArray = new JSONArray(jsonData );
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is read as a string, so a file holding two strings posts two
                    // TokenEvents; a JSONException from bad JSON or an unusable element goes to
                    // the outer catch after events for the earlier elements have already been
                    // posted.
                    String tokenUri = jsonArray.getString(i);
                    MainApplication.getBus().post(new TokenEvent(tokenUri));
                }
                // Success is reported once every event is posted; whether the tokens are kept
                // depends on the subscribers to the bus.
                showAlertDialog(ImportExportView.this, getString(R.string.data_import_success), getString(R.string.import_success));

            } catch (IOException e) {
                showAlertDialog(ImportExportView.this, getString(R.string.import_error), getString(R.string.import_error_title));
                e.printStackTrace();
            }

        } catch (Exception e) {
            showAlertDialog(ImportExportView.this, getString(R.string.import_error), getString(R.string.import_error_title));
        }
    }



}
