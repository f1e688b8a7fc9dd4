/*
 * Sends a GCM receive broadcast to the app and checks that its receiver starts GCMIntentService.
 * Robolectric does not run a started service, so the test then builds that service from the
 * captured Intent and runs it by hand. Last, it checks the notification the service posted and
 * that the wake lock is no longer held.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** A GCM message broadcast to the app reaches GCMIntentService, which shows it and releases the wake lock. */
@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    @Test
    public void gcmMessageIsShownAsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.galtarex")
                .putExtra("title", "Coins").putExtra("message", "You earned 20 coins"));
        // Broadcast receivers run on the main looper, so idling it delivers the broadcast before
        // the started service is read.
        ShadowLooper.idleMainLooper();
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs onHandleIntent synchronously on this thread, so the notification and
        // wake-lock checks below see what it did.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        List<Notification> shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("You earned 20 coins", Shadows.shadowOf(shown.get(0)).getContentText().toString());
        // getLatestWakeLock returns the last lock created. It is not held after handling, so the
        // service released it before returning.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
