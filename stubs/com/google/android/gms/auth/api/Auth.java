package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google sign-in, which can't be had here: getSignInIntent starts the sign-in screen for a result; the
 * account that answers is the result Intent's "google.account" extra or else the system property "google.account"
 * (JSON: id, displayName, email, photoUrl); with neither it is a cancel. The account stays signed in until c(client),
 * the sign-out, so silentSignIn finds it.
 */
public class Auth {

    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public static final String ACCOUNT = "google.account";

        private GoogleSignInAccount signedIn;

        /**
         * The client is ignored here, while Play services' intent opens its own sign-in activity
         * set up from the client's options.
         */
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String account = data != null && data.hasExtra(ACCOUNT) ? data.getStringExtra(ACCOUNT) : System.getProperty(ACCOUNT);
            if (account == null) {
                return new GoogleSignInResult(null, "cancelled");
            }
            try {
                signedIn = new GoogleSignInAccount(new JSONObject(account));
            } catch (JSONException e) {
                return new GoogleSignInResult(null, "error: " + e.getMessage());
            }
            return new GoogleSignInResult(signedIn, "success");
        }

        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            // Always done at once here, while Play services' silent sign-in may still be pending
            // when it is returned.
            return new OptionalPendingResult<>(new GoogleSignInResult(signedIn, signedIn == null ? "sign-in required" : "success"));
        }

        /** Signs out. */
        public OptionalPendingResult<Status> c(GoogleApiClient client) {
            signedIn = null;
            return new OptionalPendingResult<>(new Status());
        }
    }
}
