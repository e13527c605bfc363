/*
 * Holds shared constants and helpers: string keys for intent extras and stored records, a URL
 * check, loading an icon catalogue from a bundled JSON asset, persisted counts of denied
 * permission requests, and a dialog that sends the user to the app's system settings page. Each
 * count lives in PrefUtils under its own key; an increment reads the stored value, adds one and
 * writes it back, while the static fields only mirror the last value written here.
 * getIconFromAssets reads its text through readFile and also fills PrimaryScreen.iconEntityList,
 * so each call replaces the list other code reads there.
 */
package com.minelix.app.twofa.otp.code.generate.ViewUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.EntityModel.IconEntity;
import com.minelix.app.twofa.otp.code.generate.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig {

    /**
     * ST_TYPE is an intent extra key paired with one of the three option values below, as
     * WebsiteBinder does with DETAILS_OPTION.
     */
    public static final String ST_TYPE = "type";
    public static final String DETAILS_OPTION = "details";
    public static final String CREATE_OPTION = "create";
    public static final String EDIT_OPTION = "edit";

    public static final String WEBSITETABLES = "website";
    public static final String WEBSITE_DESC = "description";
    public static final String WEBSITE_LOGIN = "login";
    public static final String WEB_PWD = "password";
    public static final String WEB_URL = "url";

    public static final String NOTESTABLES = "notes";
    public static final String NOTETITLE = "title";
    public static final String NOTETEXT = "text";

    /**
     * These hold a count only after an increment or reset here; the getters read PrefUtils
     * directly, so they are the values to rely on.
     */
    public static int permissionDeniedCount;
    public static int cameraPermissionDeniedCount;

    /**
     * The whole string must match Android's WEB_URL pattern, so a URL with extra words around it
     * fails.
     */
    public static boolean isValidateURL(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Expects a JSON array of objects that each have "name" and "icon" strings; every item gets
     * the fixed description "description". Any failure prints the trace and returns null, and
     * PrimaryScreen.iconEntityList keeps the items added before it. Example: if readFile returns
     * an empty string, new JSONArray("") throws, so the result is null and an empty list is left
     * in PrimaryScreen.
     */
    public static List<IconEntity> getIconFromAssets(Activity activity) {
        try {
            String jsonString = readFile("auth_icon.json", activity);
            // The shared list is replaced before parsing, so repeated calls do not pile up
            // duplicate icons.
            PrimaryScreen.iconEntityList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String imageName = jsonObject.getString("name");
                String imageIcon = jsonObject.getString("icon");
                PrimaryScreen.iconEntityList.add(new IconEntity(imageName, "description", imageIcon));

            }
            return PrimaryScreen.iconEntityList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lines are joined with no separator, which suits JSON but drops line breaks from other text.
     * On IOException, a missing asset included, it returns what was read so far, possibly an empty
     * string, never null.
     */
    public static String readFile(String fileName, Activity activity) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = activity.getAssets();

        // try-with-resources closes the reader and the stream even when reading fails partway.
        try (InputStream inputStream = assetManager.open(fileName)) {
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    public static void incrementPermissionDeniedCount() {
        // The stored value, not the static field, is the base, so the result is whatever PrefUtils
        // holds for the key plus one.
        permissionDeniedCount = PrefUtils.getInstance().getInt("permissionDeniedCountKey");
        permissionDeniedCount++;
        PrefUtils.getInstance().putInt("permissionDeniedCountKey", permissionDeniedCount);
    }

    public static void resetPermissionDeniedCount() {
        permissionDeniedCount = 0;
        PrefUtils.getInstance().putInt("permissionDeniedCountKey", permissionDeniedCount);
    }

    public static int getPermissionDeniedCount() {
        return PrefUtils.getInstance().getInt("permissionDeniedCountKey");
    }

    public static void incrementCameraPermissionDeniedCount() {
        // Camera denials use a separate key, so the two counts never affect each other.
        cameraPermissionDeniedCount = PrefUtils.getInstance().getInt("cameraPermissionDeniedCountKey");
        cameraPermissionDeniedCount++;
        PrefUtils.getInstance().putInt("cameraPermissionDeniedCountKey", cameraPermissionDeniedCount);
    }

    public static void resetCameraPermissionDeniedCount() {
        cameraPermissionDeniedCount = 0;
        PrefUtils.getInstance().putInt("cameraPermissionDeniedCountKey", cameraPermissionDeniedCount);
    }

    public static int getCameraPermissionDeniedCount() {
        return PrefUtils.getInstance().getInt("cameraPermissionDeniedCountKey");
    }

    public static void openAppSettings(Activity activity) {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI carrying the app's own package name opens the settings screen on this
        // app's details page.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public static void showPermissionDeniedDialog(Activity activity) {
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setTitle(R.string.permission_denied_twice)
                .setMessage(R.string.permision_denied_details)
                .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        openAppSettings(activity);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

}
