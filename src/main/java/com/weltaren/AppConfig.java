/*
 * Keeps the settings in static fields that callers read directly; origin and closeOfferEndpoint
 * are not final, so a new value applies to every URL built afterward.
 */
package com.weltaren;

/**
 * The SDK's settings. The server origin comes from the system property weltaren.url; the
 * endpoints are paths on it, joined to the origin when OfferBuilder builds a request.
 */
public class AppConfig {

    public static String origin = System.getProperty("weltaren.url", "https://api.weltaren.example");

    public static String closeOfferEndpoint = "/offer/close";

    public static final Setting prefsName = new Setting("weltaren_prefs");

    /** A named value that the SDK reads with get(). */
    public static final class Setting {
        private final String value;

        /**
         * Package-private, so only code in com.weltaren can create a Setting.
         */
        Setting(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }
}
