package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import org.json.JSONObject;

/** Stand-in for a Google account: a() id, c() e-mail, e() display name, h() photo URL. */
public class GoogleSignInAccount {

    private final JSONObject account;

    public GoogleSignInAccount(JSONObject account) {
        this.account = account;
    }

    /**
     * Missing fields give empty strings here, while Google's getters give null.
     */
    public String a() {
        return account.optString("id");
    }

    public String c() {
        return account.optString("email");
    }

    public String e() {
        return account.optString("displayName");
    }

    public Uri h() {
        return account.has("photoUrl") ? Uri.parse(account.optString("photoUrl")) : null;
    }
}
