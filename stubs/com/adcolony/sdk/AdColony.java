package com.adcolony.sdk;

import android.app.Activity;

/** Stand-in for the AdColony video ad SDK, which can't be had here: every requested zone is filled. */
public class AdColony {

    static AdColonyRewardListener rewardListener;

    public static void configure(Activity activity, String appId, String... zoneIds) {
        // Nothing to set up in the stand-in.
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.a(new AdColonyInterstitial());
    }
}
