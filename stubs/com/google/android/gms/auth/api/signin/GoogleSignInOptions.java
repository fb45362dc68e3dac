// Stand-in for Google sign-in's GoogleSignInOptions (not the real SDK); the options carry nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** The options for a games sign-in. */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        /**
         * Ignores base; the real builder copies its options.
         */
        public Builder(GoogleSignInOptions base) {
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
