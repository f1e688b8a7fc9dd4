package com.onesignal;

/** Stand-in for OneSignal's displayed-notification result: a is the Android notification id. */
public class y {
    public int a;
}
