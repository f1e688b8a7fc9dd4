package com.facebook;

import org.json.JSONObject;

/** Stand-in for a Facebook access token: it stands for the signed-in user's profile. */
public class AccessToken {

    final JSONObject user;

    public AccessToken(JSONObject user) {
        this.user = user;
    }
}
