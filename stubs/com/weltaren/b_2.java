package com.weltaren;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for the weltaren offer wall: a(userId) sets the user, a() opens the wall's page through an Intent. */
public class b_2 {

    private final Activity activity;
    private final String appId;
    private String userId = "";

    b_2(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    public void a(String id) {
        userId = id;
    }

    public void a() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://wall.weltaren.example/offers?app_id=" + Uri.encode(appId) + "&user_id=" + Uri.encode(userId))));
    }
}
