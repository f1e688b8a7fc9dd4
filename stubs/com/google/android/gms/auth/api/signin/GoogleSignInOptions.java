package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in options: f is the default sign-in, Builder b() asks for the e-mail. */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Requests nothing here, while Google's builder adds the e-mail scope.
         */
        public Builder b() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
