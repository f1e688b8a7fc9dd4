package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for NativeX's monetization manager, which can't be had here: a(context, appId, listener) creates the
 * session, b(...) fetches an ad, a(activity, placement, listener) shows it, a(listener) sets the reward listener.
 * A shown ad reports one reward unit.
 */
public class b_2 {

    private static com.nativex.monetization.e.j rewardListener;

    public static void a(Context context, String appId, com.nativex.monetization.e.k listener) {
        listener.a(true, false, UUID.randomUUID().toString());
    }

    public static void a(com.nativex.monetization.e.j listener) {
        rewardListener = listener;
    }

    public static void b(Activity activity, NativeXAdPlacement placement, com.nativex.monetization.e.h listener) {
        listener.a(AdEvent.FETCHED, new com.nativex.monetization.mraid.a_2(), placement.name());
    }

    public static void a(Activity activity, NativeXAdPlacement placement, com.nativex.monetization.e.h listener) {
        listener.a(AdEvent.DISPLAYED, new com.nativex.monetization.mraid.a_2(), placement.name());
        if (rewardListener != null) {
            rewardListener.a(new com.nativex.monetization.b.b(
                    Collections.singletonList(new com.nativex.monetization.a.a.b(1))));
        }
    }
}
