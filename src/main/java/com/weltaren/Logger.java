/*
 * Writes every line under one fixed tag through Log.println; logException adds the exception's
 * stack trace below its text.
 */
package com.weltaren;

import android.util.Log;

/** The SDK's log: level 0 writes debug lines, any other level verbose ones. */
public class Logger {

    private static final String TAG = "Weltaren";

    public static void log(String message, int level) {
        Log.println(level == 0 ? Log.DEBUG : Log.VERBOSE, TAG, message);
    }

    public static void logException(Exception e, int level) {
        log(e + "\n" + Log.getStackTraceString(e), level);
    }
}
