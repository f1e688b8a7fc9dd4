package com.tornevia;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.tornevia.helpers.PackageResolver;

/**
 * The {@code CustomTabOpener} provides method to open Custom Tabs that can also execute a fallback
 * ({@code FallbackCallback}) command when no Custom Tabs package is available.
 */
public class CustomTabOpener {

    /**
     * The fallback interface to execute a fallback action (when a fallback is provided)
     */
    public interface FallbackCallback {

        /**
         * Executes the action if no Custom Tabs package is available
         *
         * @param activity the current activity
         * @param url      the url to open
         */
        void onFallback(Activity activity, Uri url);
    }

    /**
     * Opens the CustomTabs or the fallback command
     *
     * @param activity        the current activity
     * @param customTabIntent the CustomTabsIntent
     * @param uri             the url to open
     * @param fallback        the fallback action ({@code FallbackCallback}) (Optional)
     */
    public static void open(
            Activity activity,
            CustomTabsIntent customTabIntent,
            Uri uri,
            FallbackCallback fallback
    ) {
        // A null package means no Custom Tabs provider is available. Then only the fallback runs,
        // if one is given.
        String packageName = PackageResolver.resolvePackage(activity);
        if (packageName == null) {
            // With no fallback the call returns without opening the URL.
            if (fallback != null) {
                fallback.onFallback(activity, uri);
            }
        } else {
            // Pinning the resolved package makes the intent open in that provider.
            customTabIntent.intent.setPackage(packageName);
            customTabIntent.launchUrl(activity, uri);
        }
    }
}
