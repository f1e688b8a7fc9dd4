package com.google.android.gms.common.api;

/** Stand-in for a pending Google Play services result: the stand-in's are done at once, a() is done, b() gets it. */
public class OptionalPendingResult<R extends Result> {

    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean a() {
        return true;
    }

    public R b() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Calls back synchronously, while Google's posts the callback to the main thread.
        callback.onResult(result);
    }
}
