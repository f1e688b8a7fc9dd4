package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** Stand-in for a failed Google Play services connection: a() tells whether it has a resolution (never here). */
public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Always false here, while Google's reports whether a resolution intent exists.
     */
    public boolean a() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
    }
}
