package com.onesignal;

/** Stand-in for OneSignal's received-notification result: c is its payload. */
public class ab {
    public aa c;
}
