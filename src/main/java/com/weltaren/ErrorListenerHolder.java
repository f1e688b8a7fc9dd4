/*
 * Keeps a single listener in a static field: each set replaces the previous one, and get returns
 * null until one is set.
 */
package com.weltaren;

/** Holds the ErrorListener that the host app registers; the SDK reports its errors to it. */
public class ErrorListenerHolder {

    private static ErrorListener errorListener;

    public static void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public static ErrorListener getErrorListener() {
        return errorListener;
    }
}
