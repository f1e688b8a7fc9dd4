package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin ad SDK's entry point, which can't be had here. */
public class AppLovinSdk {

    private static final AppLovinSdk instance = new AppLovinSdk();

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }
}
