// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in intent opens the local stand-in
// activity; sign-out forgets the local account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInStandInActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.storeAccount(activity, null);
        return Tasks.forResult(null);
    }
}
