// Stand-in for Google Sign-In's account picker: signs in the local account at once, with no
// Google service and no screen of its own.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {

    static final String EXTRA_EMAIL = "email";

    /**
     * The local account's e-mail. When null there is no account, and the sign-in is cancelled.
     */
    public static String localEmail = "user@localhost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (localEmail == null) {
            setResult(RESULT_CANCELED);
        } else {
            GoogleSignIn.storeAccount(this, localEmail);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, localEmail));
        }
        finish();
    }
}
