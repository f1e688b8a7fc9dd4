package com.onesignal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the OneSignal push SDK, which can't be had here: keeps the tags the app sends
 * (a(key, value), the SDK's tag call under its shortened name) and the subscription (c(subscribed)).
 */
public class OneSignal {

    /** The tags sent so far, by key. */
    public static final Map<String, String> tags = new LinkedHashMap<>();

    /** Whether the device takes notifications. */
    public static boolean subscribed = true;

    public static void a(String key, String value) {
        // Only recorded in memory, while OneSignal also sends the tag to its servers.
        tags.put(key, value);
    }

    public static void c(boolean subscribe) {
        subscribed = subscribe;
    }
}
