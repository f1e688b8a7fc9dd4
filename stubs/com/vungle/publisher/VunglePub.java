package com.vungle.publisher;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for the Vungle video ad SDK, which can't be had here: a loaded placement's ad plays to its end at once. */
public class VunglePub {

    private static final VunglePub instance = new VunglePub();

    private final Set<String> loaded = new HashSet<>();
    private List<VungleAdEventListener> listeners = Collections.emptyList();
    private final AdConfig globalAdConfig = new AdConfig();

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String[] placementIds, VungleInitListener listener) {
        // onSuccess comes at once on the caller's thread; the real SDK reports start-up later.
        listener.onSuccess();
    }

    public void loadAd(String placementId) {
        // The ad is available at once here; the real SDK downloads it first and reports later.
        loaded.add(placementId);
        for (VungleAdEventListener listener : listeners) {
            listener.onAdAvailabilityUpdate(placementId, true);
        }
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners = Arrays.asList(eventListeners);
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public boolean isAdPlayable(String placementId) {
        return loaded.contains(placementId);
    }

    public void playAd(String placementId, AdConfig config) {
        boolean playable = loaded.contains(placementId);
        for (VungleAdEventListener listener : listeners) {
            if (playable) {
                listener.onAdStart(placementId);
                listener.onAdEnd(placementId, true, false);
            } else {
                listener.onUnableToPlayAd(placementId, "no ad loaded");
            }
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
