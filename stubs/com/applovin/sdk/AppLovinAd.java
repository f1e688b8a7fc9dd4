package com.applovin.sdk;

/** Stand-in for an ad that AppLovin shows. */
public class AppLovinAd {
}
