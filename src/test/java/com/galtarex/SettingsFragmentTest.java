/*
 * Drives the settings screen through a signed-in main activity against the backend from
 * Session.WithBackend, and checks the switch state, toasts, dialogs and started intents. Each test
 * signs in its own user and opens the fragment with open, then clicks views and reads the results
 * through Robolectric's shadows. The switch test depends on the static OneSignal.subscribed flag,
 * so it sets the flag first. The update tests put app_version into the backend's settings before
 * sign-in, and that value decides whether the dialog or the toast appears.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings, opened from the main screen's options menu: the notifications switch and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends Session.WithBackend {

    /**
     * Every test here uses this to reach the fragment that the R.id.menu_settings item shows, so
     * callers can look up views in its view.
     */
    static SettingsFragment open(ActivityMain m) throws Exception {
        return Session.openFromMenu(m, R.id.menu_settings, SettingsFragment.class);
    }

    @Test
    public void switchTurnsNotificationsOffAndIsRemembered() throws Exception {
        // The flag is static, so it is set here to make the switch start checked whatever earlier
        // tests left behind.
        OneSignal.subscribed = true;
        ActivityMain m = Session.signIn("settings@y.com", "secret1");
        SettingsFragment f = open(m);
        SwitchCompat sw = f.getView().findViewById(R.id.switch_alerts);
        TextView label = f.getView().findViewById(R.id.roboto_alerts);
        assertTrue(sw.isChecked());
        assertEquals("Turn notifications off", label.getText().toString());
        // The assertions after this click run without idling the looper, so unsubscribing, the
        // toast and the new label must all happen at once.
        sw.performClick();
        assertFalse(OneSignal.subscribed);
        assertEquals("Notifications Disabled", ShadowToast.getTextOfLatestToast());
        assertEquals("Turn notifications on", label.getText().toString());
        // Going back and idling lets the fragment transaction finish before the screen is opened
        // again. A new view that shows the switch off proves the state was remembered, not just
        // kept in the old view.
        m.onBackPressed();
        ShadowLooper.idleMainLooper();
        SwitchCompat again = open(m).getView().findViewById(R.id.switch_alerts);
        assertFalse(again.isChecked());
        again.performClick();
        assertTrue(OneSignal.subscribed);
        assertEquals("Notifications Enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckSaysLatestWhenTheSettingIsNotNewer() throws Exception {
        // No app_version is seeded here, so the backend's default must not count as newer than the
        // installed version.
        ActivityMain m = Session.signIn("latest@y.com", "secret1");
        open(m).getView().findViewById(R.id.update).performClick();
        assertEquals("Latest Version Installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersTheStoreWhenTheSettingIsNewer() throws Exception {
        // Set before sign-in. "2" must count as newer than the installed version, and the same
        // text is expected as the dialog's description.
        b.app.settings.put("app_version", "2");
        ActivityMain m = Session.signIn("update@y.com", "secret1");
        open(m).getView().findViewById(R.id.update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update available", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("2", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        // OK must start the store intent for this app's package and also dismiss the dialog.
        Intent store = Shadows.shadowOf(m).getNextStartedActivity();
        assertEquals("market://details?id=com.galtarex", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateFallsBackWhenNoStoreAppAndLaterCloses() throws Exception {
        // Three rounds on one fragment: cancel closes the dialog and starts nothing; then OK with
        // no resolvable handler shows a toast; then OK with a browser registered opens the web
        // address.
        b.app.settings.put("app_version", "3");
        ActivityMain m = Session.signIn("nostore@y.com", "secret1");
        SettingsFragment f = open(m);
        f.getView().findViewById(R.id.update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Shadows.shadowOf(m).getNextStartedActivity());
        // From here on, starting an activity fails when no registered activity can handle the
        // intent, so both the store intent and the web intent are unresolvable.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        f.getView().findViewById(R.id.update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("No app can open this.", ShadowToast.getTextOfLatestToast());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galtarex"));
        // Registers browser() for exactly this web intent, so the fallback now resolves while the
        // store intent still has no handler.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser());
        f.getView().findViewById(R.id.update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Only the data is compared, so the check holds whatever action or flags the fragment sets
        // on the intent.
        assertEquals(web.getData(), Shadows.shadowOf(m).getNextStartedActivity().getData());
    }

    /**
     * The smallest ResolveInfo the package manager accepts as a handler: an activity name, plus
     * the package set on both the activity and its application info.
     */
    private static ResolveInfo browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.browser";
        info.activityInfo.name = "org.browser.Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "org.browser";
        return info;
    }
}
