package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Fyber's offer wall requester, which can't be had here: a(callback) creates it, a(boolean) sets
 * close-on-redirect, a(context) requests the wall and hands the callback the Intent that opens its page.
 */
public class b {

    private final c callback;

    private b(c callback) {
        this.callback = callback;
    }

    public static b a(c callback) {
        return new b(callback);
    }

    /**
     * Ignored here, while in Fyber it closes the wall once the user is redirected.
     */
    public b a(boolean closeOnRedirect) {
        return this;
    }

    public void a(Context context) {
        callback.a(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fyber.com/offerwall")));
    }
}
