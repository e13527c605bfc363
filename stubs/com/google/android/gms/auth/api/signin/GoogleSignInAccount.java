// Stand-in for Google Sign-In's GoogleSignInAccount: a plain local account, known by its e-mail.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The bearer token the app sends to the Drive server; it names the local account.
     */
    public String getAccessToken() {
        return "local:" + email;
    }
}
