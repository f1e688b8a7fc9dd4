/*
 * Runs the offer wall flow from AyetSdk.showOfferwall through to the install broadcast.
 * openWallAndPickOffer builds the wall activity from the started intent and downloads the same
 * page from the backend to find its first store link. It hands that link to the web view client,
 * which records a reservation time and opens the store. install then delivers PACKAGE_ADDED to
 * InstallReceiver and waits until the balance updater has cached a value. Inside the reservation
 * window, the first install earns and a repeat is reported as already credited. Once the
 * reservation is 21 minutes old, only the updater runs.
 */
package com.selnetia.publishersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galtarex.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SelnetiaSdkTest extends Session.WithBackend {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the wall as EarnFragment does, loads its page as the web view would, and picks the first offer. */
    private String openWallAndPickOffer() throws Exception {
        AyetSdk.showOfferwall(app);
        Intent wall = shadowOf(app).getNextStartedActivity();
        OfferwallActivity activity = Robolectric.buildActivity(OfferwallActivity.class, wall).setup().get();
        // The activity's content view holds the web view as its first child.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(wall.getDataString(), shadowOf(webView).getLastLoadedUrl());
        String page;
        // Robolectric's web view fetches nothing, so the test downloads the same address itself to
        // read the offers.
        try (InputStream in = new URL(wall.getDataString()).openStream()) {
            // The \A delimiter makes next() return the whole stream as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Group 1 is the full store link passed to the override, and group 2 is the package id
        // returned to the caller.
        Matcher offer = Pattern.compile("href=\"(market://details\\?id=([^\"]+))\"").matcher(page);
        assertTrue(page, offer.find());
        // True means the client handled the link: it stores the reservation time and starts the
        // store intent that the caller checks.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, offer.group(1)));
        return offer.group(2);
    }

    @Test
    public void wallOpensForTheUserAndPickingAnOfferRecordsTheReservation() throws Exception {
        String offerPackage = openWallAndPickOffer();
        // Opening the wall must have stored a non-empty user id in the "default" preferences.
        String aid = app.getSharedPreferences("default", 0).getString("shared_user_aid", "");
        assertTrue(aid.length() > 0);
        long reservation = PreferenceManager.getDefaultSharedPreferences(app).getLong("last_dl_reservation", 0);
        // The reservation must come from this run, no more than five seconds ago.
        assertTrue(System.currentTimeMillis() - reservation < 5000);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + offerPackage, store.getDataString());
    }

    @Test
    public void installAfterReservationReportsConversionOnceAndNothingOutsideTheWindow() throws Exception {
        String offerPackage = openWallAndPickOffer();
        SharedPreferences pref = app.getSharedPreferences("default", 0);

        install(offerPackage, pref);
        // The toast text also serves as the failure message, so an unexpected toast shows up in
        // the report.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("You earned"));
        String balance = pref.getString("cached_balance", null);
        assertTrue(Integer.parseInt(balance) > 0);

        install(offerPackage, pref);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already credited"));
        // Exactly two toasts so far: the earning and the already-credited notice.
        assertEquals(2, ShadowToast.shownToastCount());

        // 21 minutes after the reservation, another offer's install is not reported: only the updater runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_dl_reservation", System.currentTimeMillis() - 21 * 60 * 1000).apply();
        // This install falls outside the window, so no third toast appears. The balance the
        // updater caches again equals the earlier one.
        install("com.selnetia.sample.runner", pref);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(balance, pref.getString("cached_balance", null));
    }

    /** Delivers PACKAGE_ADDED for the package and waits until the updater, which runs last, has stored the balance. */
    private void install(String packageName, SharedPreferences pref) throws Exception {
        // Removing the cached balance first makes its return the sign that this delivery's updater
        // has run.
        pref.edit().remove("cached_balance").apply();
        // As Android does, resolve the manifest's receivers for the intent (action and data scheme) and deliver
        // it; Robolectric's own sendBroadcast drops the manifest's data scheme and would match none.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Checks that the manifest registers InstallReceiver for this action and package scheme
        // before the receiver is called directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertTrue(receivers.stream().anyMatch(r -> InstallReceiver.class.getName().equals(r.activityInfo.name)));
        new InstallReceiver().onReceive(app, added);
        // Polls for up to ten seconds and idles the main looper on each pass so posted callbacks
        // run, because the updater's request finishes off the test thread.
        long deadline = System.currentTimeMillis() + 10000;
        while (pref.getString("cached_balance", null) == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(pref.contains("cached_balance"));
    }
}
