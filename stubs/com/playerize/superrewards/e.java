package com.playerize.superrewards;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

/** Stand-in for the SuperRewards offer wall, which can't be had here: a(activity, hash, userId) opens its page. */
public class e {

    public e(Resources resources, String packageName) {
    }

    public void a(Activity activity, String appHash, String userId) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://www.superrewards.com/offerwall?hash=" + Uri.encode(appHash) + "&userId=" + Uri.encode(userId))));
    }
}
