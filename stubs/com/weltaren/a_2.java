package com.weltaren;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the weltaren ad SDK's entry point, which can't be had here: a(context, appId, listener) starts it, a(activity, appId) gives its offer wall. */
public class a_2 {

    public static void a(Context context, String appId, Object listener) {
        // Nothing to set up in the stand-in.
    }

    public static b_2 a(Activity activity, String appId) {
        return new b_2(activity, appId);
    }
}
