// Stand-in for Google Sign-In's GoogleSignIn: the signed-in account is a local one, kept in this
// stand-in's own preferences until sign-out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final String PREF_NAME = "gms_sign_in_stand_in";
    private static final String KEY_EMAIL = "email";

    /**
     * Ignores the options here, while the library's client asks the user for the e-mail and scopes
     * they name.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /**
     * Fails with an ApiException when the sign-in was cancelled (no result data).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInStandInActivity.EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Sign-in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(email));
    }

    static void storeAccount(Context context, String email) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_EMAIL, email).commit();
    }
}
