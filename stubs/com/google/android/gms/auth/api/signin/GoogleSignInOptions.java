// Stand-in for Google Sign-In's GoogleSignInOptions: records what the app asks for; the local
// stand-in account grants it.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {

    /**
     * In this stub the default asks for nothing, while the library's default asks for the user's
     * id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, new ArrayList<>());

    final boolean email;
    final List<Scope> scopes;

    GoogleSignInOptions(boolean email, List<Scope> scopes) {
        this.email = email;
        this.scopes = scopes;
    }

    public static final class Builder {
        private boolean email;
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            scopes = new ArrayList<>(options.scopes);
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, scopes);
        }
    }
}
