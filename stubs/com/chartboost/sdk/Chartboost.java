package com.chartboost.sdk;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Chartboost video ad SDK, which can't be had here: a cached location's video plays at once. */
public class Chartboost {

    private static final Set<String> cached = new HashSet<>();
    private static ChartboostDelegate delegate;

    public static void setActivityCallbacks(boolean enabled) {
        // Nothing to set up in the stand-in.
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        // The stand-in logs nothing.
    }

    public static void cacheRewardedVideo(String location) {
        cached.add(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cached.contains(location);
    }

    /** Plays the video, which is watched to its end and reports one reward unit. */
    public static void showRewardedVideo(String location) {
        if (delegate == null) {
            return;
        }
        if (cached.contains(location)) {
            // Reports completion at once with reward 1, skipping the display and dismiss callbacks
            // that Chartboost sends around playback.
            delegate.didCompleteRewardedVideo(location, 1);
        } else {
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }
}
