package com.adcolony.sdk;

/** Stand-in for AdColony's ad request listener: a(ad) is its request-filled call. */
public abstract class AdColonyInterstitialListener {

    public abstract void a(AdColonyInterstitial ad);
}
