/*
 * Tests the Earn screen's tiles against the test backend. Each offer-wall tile must start an
 * intent that carries the user's wallet id. The alerts card must subscribe, must ask before
 * unsubscribing, and must stay hidden once answered or when the server turns alerts off. The video
 * tile must award coins until the server's daily maximum, and a country-gated tile must show only
 * for the listed countries. earn waits for the fragment by its tag, reopen builds a fresh
 * ActivityMain so that stored choices and settings are read again, and tap clicks a tile and
 * returns the intent it started.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.view.View;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.ralsavia.PreferenceUtil;
import com.weltaren.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.AppApi;

/** Earn: its wall tiles, the alerts card, the video tiles with the server's daily maximum, the ABCmouse tile. */
@RunWith(RobolectricTestRunner.class)
public class EarnFragmentTest extends Session.WithBackend {

    /** The Earn screen of a main screen that the signed-in user opens again. */
    static View earn(ActivityMain main) throws Exception {
        // The fragment is added after setup returns, so the tag lookup is polled before its view
        // is read.
        Await.until(() -> main.getSupportFragmentManager().findFragmentByTag("EarnFragment") != null);
        return main.getSupportFragmentManager().findFragmentByTag("EarnFragment").getView();
    }

    static View reopen() throws Exception {
        // A new activity for the same signed-in user: state kept in preferences or on the backend
        // shows up, while anything held only by the old screen doesn't.
        return earn(Robolectric.buildActivity(ActivityMain.class).setup().get());
    }

    static Intent tap(ActivityMain main, View earn, int tile) {
        earn.findViewById(tile).performClick();
        // Idling lets a start that was posted to the main looper be recorded;
        // getNextStartedActivity also removes the intent it returns, so each tap reads its own.
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void wallTilesOpenTheirWalls() throws Exception {
        ActivityMain main = Session.signIn("walls@y.com", "secret1");
        View earn = earn(main);
        // The wallet id is the user identifier that every wall must carry, whether in a query
        // parameter or at the end of the path.
        String wallet = b.app.users.get("walls@y.com").walletId;
        // SDK stand-ins
        assertEquals("com.pelnofen.OffersActivity", tap(main, earn, R.id.layout_big).getComponent().getClassName());
        assertTrue(tap(main, earn, R.id.layout_ss).getDataString().contains("userId=" + wallet));
        assertTrue(tap(main, earn, R.id.layout_fyber).getDataString().startsWith("https://www.fyber.com/"));
        assertTrue(tap(main, earn, R.id.layout_weltaren).getDataString().contains("user_id=" + wallet));
        // WebActivity
        Intent adgate = tap(main, earn, R.id.layout_adgate);
        assertEquals(WebActivity.class.getName(), adgate.getComponent().getClassName());
        // The page address ends with the wallet id as its last path segment.
        assertTrue(adgate.getDataString().endsWith("/" + wallet));
        // Custom Tab: the browser without a Custom Tabs provider, then the provider's tab.
        Intent browser = tap(main, earn, R.id.layout_wannads);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // No package means no Custom Tabs provider was found, so a plain VIEW intent goes to
        // whatever browser handles it.
        assertNull(browser.getPackage());
        assertTrue(browser.getDataString().contains("userId=" + wallet));
        // Registering a browser activity for http VIEW intents, and a service for the Custom Tabs
        // connection action, makes the package manager report a provider, so the next tile opens a
        // tab in that package.
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        ComponentName view = new ComponentName("com.browser", "com.browser.Main");
        pm.addActivityIfNotPresent(view);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        pm.addIntentFilterForActivity(view, http);
        ComponentName tabs = new ComponentName("com.browser", "com.browser.Tabs");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        Intent tab = tap(main, earn, R.id.layout_kiwi);
        assertEquals("com.browser", tab.getPackage());
        // The session extra marks a Custom Tabs intent, unlike the plain VIEW intent above.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertTrue(tab.getDataString().endsWith("/" + wallet));
        // NativeX awards its reward's coins.
        tap(main, earn, R.id.layout_nativex);
        // The award is sent in the background; its single coins entry names the source and adds 1
        // point.
        Await.until(() -> b.app.coins.size() == 1);
        assertEquals("NativeX", b.app.coins.get(0).get("sdk_name"));
        assertEquals(AppApi.START_POINTS + 1, b.app.users.get("walls@y.com").points);
    }

    @Test
    public void alertsOptInAndOptOut() throws Exception {
        ActivityMain main = Session.signIn("alerts@y.com", "secret1");
        View earn = earn(main);
        // subscribed is a static field that outlives this test, so it is set to a known value here
        // and restored at the end.
        OneSignal.subscribed = false;
        assertEquals(View.VISIBLE, earn.findViewById(R.id.layout_alert).getVisibility());
        earn.findViewById(R.id.alert_ok).performClick();
        assertTrue(OneSignal.subscribed);
        assertEquals(View.GONE, earn.findViewById(R.id.layout_alert).getVisibility());
        // The opt-in is remembered: a reopened Earn no longer shows the card.
        assertEquals(View.GONE, reopen().findViewById(R.id.layout_alert).getVisibility());

        // Cancel asks; keeping the alerts keeps the subscription.
        PreferenceUtil.setBoolean(main, "alertsopted", false);
        // Resetting alertsopted brings the card back, so each branch below starts from a shown
        // card.
        earn = reopen();
        earn.findViewById(R.id.alert_cancel).performClick();
        // btnCancel on the confirmation keeps the subscription, but the card is still hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(OneSignal.subscribed);
        assertEquals(View.GONE, earn.findViewById(R.id.layout_alert).getVisibility());

        // Turning them off unsubscribes and stores the choice.
        PreferenceUtil.setBoolean(main, "alertsopted", false);
        earn = reopen();
        earn.findViewById(R.id.alert_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(OneSignal.subscribed);
        // The opt-out is stored as alert=false in the CASHWALLET preferences.
        assertFalse(main.getSharedPreferences("CASHWALLET", 0).getBoolean("alert", true));
        assertEquals(View.GONE, reopen().findViewById(R.id.layout_alert).getVisibility());

        // No card while alerts aren't being received.
        PreferenceUtil.setBoolean(main, "alertsopted", false);
        // With receivingalerts false on the server, the card stays hidden even though alertsopted
        // is false.
        b.app.settings.put("receivingalerts", false);
        assertEquals(View.GONE, reopen().findViewById(R.id.layout_alert).getVisibility());
        OneSignal.subscribed = true;
    }

    /** Taps the video tile and its button; gives the dialog once the answer is shown. */
    static Dialog watch(View earn) throws Exception {
        // The wait ends either when the dialog closes, meaning the video played, or when the
        // button text starts with "No more", meaning the day's maximum was reached.
        earn.findViewById(R.id.layout_vungle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.btnCheckin);
        button.performClick();
        Await.until(() -> !dialog.isShowing() || button.getText().toString().startsWith("No more"));
        return dialog;
    }

    @Test
    public void videoPlaysUnderTheDaysMaximumAndAwardsItsCoins() throws Exception {
        // A daily maximum of 1: the first watch plays and awards coins, and the second is refused.
        b.app.settings.put("maximumvideo", 1);
        ActivityMain main = Session.signIn("video@y.com", "secret1");
        View earn = earn(main);
        assertFalse(watch(earn).isShowing());
        Await.until(() -> b.app.coins.size() == 1);
        Map<String, Object> entry = b.app.coins.get(0);
        assertEquals("Vungle VN", entry.get("sdk_name"));
        // The entry records 5 credits, and the user's points rise by the same 5.
        assertEquals(5, entry.get("credits"));
        assertEquals(AppApi.START_POINTS + 5, b.app.users.get("video@y.com").points);

        Dialog atMaximum = watch(earn);
        assertTrue(atMaximum.isShowing());
        assertEquals("No more videos today from Vungle VN",
                ((TextView) atMaximum.findViewById(R.id.btnCheckin)).getText().toString());
        // The pause gives any late award time to reach the backend; a single entry still means the
        // refused watch awarded nothing.
        Thread.sleep(300);
        assertEquals(1, b.app.coins.size());
    }

    /** Coins that an ad reports after the user has left the main screen, while the server is down: the user is told. */
    @Test
    public void failedCoinAwardAfterLeavingIsShown() throws Exception {
        Session.signIn("gone@y.com", "secret1");
        // A second ActivityMain for the same user, whose Earn fragment is kept and then used after
        // the activity is destroyed.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        earn(main.get());
        EarnFragment fragment = (EarnFragment) main.get().getSupportFragmentManager().findFragmentByTag("EarnFragment");
        main.pause().stop().destroy();
        // With the backend stopped the award request fails, and the user is still told with a
        // toast even though the fragment's activity is gone.
        b.stop();
        fragment.awardCoins(0, "5", "Vungle VN");
        Await.until(() -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void abcmouseShowsForItsCountriesAndOpensTheOffer() throws Exception {
        // The tile shows for "CA,US" and hides for "FR" below, so its visibility follows whether
        // this list includes the country the app checks.
        b.app.settings.put("countryabcm", "CA,US");
        ActivityMain main = Session.signIn("abc@y.com", "secret1");
        View earn = earn(main);
        assertEquals(View.VISIBLE, earn.findViewById(R.id.layout_abcmouse).getVisibility());
        // The lock opens a dialog whose main view starts the offer.
        earn.findViewById(R.id.layout_lock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.main).performClick();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertTrue(offer.getDataString().startsWith("https://www.abcmouse.com/"));
        // The offer link ends with sub_id set to the user's wallet id.
        assertTrue(offer.getDataString().endsWith("&sub_id=" + b.app.users.get("abc@y.com").walletId));

        b.app.settings.put("countryabcm", "FR");
        assertEquals(View.GONE, reopen().findViewById(R.id.layout_abcmouse).getVisibility());
        b.app.settings.put("countryabcm", "US");
        // enableabcm false hides the tile even when the country is listed.
        b.app.settings.put("enableabcm", false);
        assertEquals(View.GONE, reopen().findViewById(R.id.layout_abcmouse).getVisibility());
    }
}
