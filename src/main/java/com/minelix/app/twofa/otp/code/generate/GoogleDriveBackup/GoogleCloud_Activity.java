/*
 * Abstract activity that runs Google sign-in and turns its result into a Drive client. A subclass
 * calls beginGoogleDriveSignIn; the result comes back to onActivityResult under request code 400.
 * On success the account e-mail is saved to the "SpHelper" preferences under "EmailID", a Drive
 * client is built that sends the account's token as a Bearer header, and it is passed to
 * onDriveSignInComplete. An ApiException from the sign-in goes to onDriveSignInError instead.
 */
package com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.SpHelperUtil;
import com.minelix.app.twofa.otp.code.generate.R;

/**
 * Base of the screens that back up to Drive: signs in, then hands a ready Drive client to
 * onDriveSignInComplete, or the sign-in failure to onDriveSignInError.
 */
public abstract class GoogleCloud_Activity extends AppCompatActivity {

    /**
     * Where the Drive REST calls go.
     */
    public static String DRIVE_ROOT_URL = "https://www.googleapis.com/";

    // PrimaryScreen uses 283, 284 and 285, ImportExportView 100.
    private static final int REQUEST_CODE_SIGN_IN = 400;

    /**
     * Called on the main thread from inside onActivityResult; Drive calls do network I/O, which
     * Android rejects on the main thread, so they must run elsewhere.
     */
    protected abstract void onDriveSignInComplete(Drive drive);

    protected abstract void onDriveSignInError(ApiException e);

    /**
     * Default sign-in plus e-mail and only the drive.appdata scope, which limits the client to the
     * app's hidden Drive folder; a subclass may override to change this.
     */
    protected GoogleSignInOptions getGoogleSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                .build();
    }

    protected void beginGoogleDriveSignIn() {
        // The request code is what lets onActivityResult tell this result apart from other results
        // the screen receives.
        startActivityForResult(GoogleSignIn.getClient(this, getGoogleSignInOptions()).getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Stores the account e-mail and calls onDriveSignInComplete before returning.
     */
    protected void onGoogleSignedInSuccess(GoogleSignInAccount account) {
        new SpHelperUtil(this).savedStringSharedPreferences("EmailID", account.getEmail());
        // The token is read once here, so every request from this client carries the same value
        // taken at sign-in.
        String authorization = "Bearer " + account.getAccessToken();
        // The initializer lambda sets the Authorization header on each request, and the root URL
        // comes from the public static field, so a change to it affects only clients built
        // afterwards.
        Drive drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                request -> request.getHeaders().setAuthorization(authorization))
                .setApplicationName(getString(R.string.app_name))
                .setRootUrl(DRIVE_ROOT_URL)
                .build();
        onDriveSignInComplete(drive);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are left to super and to subclasses.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            try {
                // getResult(ApiException.class) throws ApiException when sign-in failed or was
                // cancelled, which sends control to the error callback.
                onGoogleSignedInSuccess(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
            } catch (ApiException e) {
                onDriveSignInError(e);
            }
        }
    }
}
