package com.applovin.sdk;

/** Stand-in for AppLovin's display listener: a(ad) when the ad is shown, b(ad) when it is hidden. */
public interface AppLovinAdDisplayListener {

    void a(AppLovinAd ad);

    void b(AppLovinAd ad);
}
