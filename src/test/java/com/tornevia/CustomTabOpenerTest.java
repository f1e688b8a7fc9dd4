/*
 * Checks CustomTabOpener.open against a Robolectric package manager that is changed step by step.
 * First only a plain browser activity is registered, then a Custom Tabs service is added in the
 * same package. Both stages share one activity, one URI and one list that records each URL handed
 * to the fallback, so later assertions rely on the counts left by earlier steps.
 */
package com.tornevia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomTabOpenerTest {

    @Test
    public void opensInTheProviderElseRunsTheFallbackElseNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        Uri uri = Uri.parse("https://example.com/rewards");
        List<Uri> fallbacks = new ArrayList<>();
        // The fallback only records the URL, so the list's size counts how many times open took
        // the fallback path.
        CustomTabOpener.FallbackCallback fallback = (a, url) -> fallbacks.add(url);

        // A browser without Custom Tabs: the fallback runs, or nothing happens without one.
        ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, view);
        CustomTabOpener.open(activity, new CustomTabsIntent.Builder().build(), uri, fallback);
        assertEquals(1, fallbacks.size());
        assertEquals(uri, fallbacks.get(0));
        // With a null fallback and no Custom Tabs provider, open starts nothing:
        // getNextStartedActivity returning null shows that no browser intent was sent instead.
        CustomTabOpener.open(activity, new CustomTabsIntent.Builder().build(), uri, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The browser offers Custom Tabs: the tab opens in its package.
        ComponentName tabs = new ComponentName("com.browser", "com.browser.Tabs");
        pm.addServiceIfNotPresent(tabs);
        // The service's filter answers the Custom Tabs connection action, and that is what makes
        // com.browser count as a provider here.
        pm.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        CustomTabOpener.open(activity, new CustomTabsIntent.Builder().build(), uri, fallback);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.browser", started.getPackage());
        assertEquals(uri, started.getData());
        // The session extra shows that the started intent is the CustomTabsIntent's own intent,
        // not a plain view intent.
        assertTrue(started.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // The count is still one, so the fallback is not called when a provider exists.
        assertEquals(1, fallbacks.size());
    }
}
