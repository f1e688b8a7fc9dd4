package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

/** Stand-in for AppLovin's interstitial ad: always ready (b()); showing it (a()) reports shown, then hidden. */
public class AppLovinInterstitialAdDialog {

    private AppLovinAdDisplayListener listener;

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.listener = listener;
    }

    /**
     * Always true here, while AppLovin reports ready only after an ad has loaded.
     */
    public boolean b() {
        return true;
    }

    public void a() {
        AppLovinAd ad = new AppLovinAd();
        if (listener != null) {
            listener.a(ad);
            listener.b(ad);
        }
    }
}
