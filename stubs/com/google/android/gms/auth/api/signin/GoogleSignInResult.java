package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;

/** Stand-in for a Google sign-in result: the account, or none with the reason. */
public class GoogleSignInResult implements Result {

    private final GoogleSignInAccount account;
    private final String status;

    public GoogleSignInResult(GoogleSignInAccount account, String status) {
        this.account = account;
        this.status = status;
    }

    /**
     * Success here means an account is present, while Google's checks the status.
     */
    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "GoogleSignInResult{" + status + "}";
    }
}
