package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ironsource.mediationsdk.sdk.OfferwallListener;

/** Stand-in for the IronSource offer wall SDK, which can't be had here: the wall opens its page through an Intent. */
public class IronSource {

    public enum AD_UNIT { OFFERWALL }

    private static OfferwallListener listener;
    private static String userId = "";
    private static String appKey;
    private static Activity activity;

    public static void setOfferwallListener(OfferwallListener offerwallListener) {
        listener = offerwallListener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void init(Activity initActivity, String key, AD_UNIT... units) {
        activity = initActivity;
        appKey = key;
        if (listener != null) {
            // Reported at once during init, while IronSource reports availability later, after its
            // SDK has loaded.
            listener.onOfferwallAvailable(true);
        }
    }

    public static boolean isOfferwallAvailable() {
        return activity != null;
    }

    public static void showOfferwall() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://www.ironsrc.com/offerwall?appKey=" + Uri.encode(appKey) + "&userId=" + Uri.encode(userId))));
        // Neither onOfferwallClosed nor crediting is ever reported here, unlike IronSource.
        if (listener != null) {
            listener.onOfferwallOpened();
        }
    }

    public static void onPause(Activity pausedActivity) {
    }

    public static void onResume(Activity resumedActivity) {
        activity = resumedActivity;
    }
}
