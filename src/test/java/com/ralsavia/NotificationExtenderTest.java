/*
 * Sends notification intents straight to the NotificationExtender service and checks both the
 * system notifications and the rows that MessageStore keeps in the AlertsData table. deliver
 * creates the service on its first call in a test and sends later intents to the same instance.
 * Each intent carries a title, a body and a JSON data extra. Its push_type decides whether a row
 * is saved, and the reward, icon_url and offer_url fields fill that row.
 */
package com.ralsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.model.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** OneSignal notifications reach NotificationExtender, which shows them and keeps push messages in AlertsData. */
@RunWith(RobolectricTestRunner.class)
public class NotificationExtenderTest {

    /**
     * JUnit makes a new test instance for each test, so this is null at the start of every test
     * until deliver sets it.
     */
    private ServiceController<NotificationExtender> service;

    /** Delivers a notification the way the OneSignal stand-in does: an Intent to the app's extender service, one per test. */
    private void deliver(String title, String data) {
        Intent intent = new Intent("com.onesignal.NotificationExtender").putExtra("title", title)
                .putExtra("body", title + " body").putExtra("data", data);
        // create() runs only once, so later deliveries reach the same service instance. Each
        // intent then goes through startCommand.
        if (service == null) service = Robolectric.buildService(NotificationExtender.class, intent).create();
        service.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void pushMessageIsShownAndSaved() {
        Context app = RuntimeEnvironment.getApplication();
        deliver("Big offer", "{\"push_type\":\"push\",\"reward\":50,\"icon_url\":\"http://i/x.png\",\"offer_url\":\"http://o/1\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The color the extender sets on the notification it shows.
        assertEquals(0xFF00FF00, shown.get(0).color);
        MessageStore store = new MessageStore(app);
        List<Messages> saved = store.getMessages("AlertsData", false);
        assertEquals(1, saved.size());
        Messages msg = saved.get(0);
        // The row's fields joined with bars: title and body from the extras, page from offer_url,
        // icon from icon_url, reward 50, type push, and status 0 for a new message.
        assertEquals("Big offer|Big offer body|http://o/1|http://i/x.png|50|push|0",
                msg.getTitle() + "|" + msg.getDescription() + "|" + msg.getPageUrl() + "|" + msg.getIconUrl()
                        + "|" + msg.getReward() + "|" + msg.getType() + "|" + msg.getStatus());
        assertEquals(1, store.countMessages("AlertsData", false));

        // The next one lacks reward and URLs: none of the first one's values are kept.
        deliver("Bare", "{\"push_type\":\"push\"}");
        // Index 1 is the second delivery. A missing reward reads as 0 and missing URLs as empty
        // strings.
        msg = store.getMessages("AlertsData", false).get(1);
        assertEquals("Bare|0||", msg.getTitle() + "|" + msg.getReward() + "|" + msg.getIconUrl() + "|" + msg.getPageUrl());
    }

    /** Another push_type is shown but not saved; direct and appofday are, best reward first, and the store deletes and clears them. */
    @Test
    public void onlyPushDirectAndAppOfDayAreSaved() {
        Context app = RuntimeEnvironment.getApplication();
        MessageStore store = new MessageStore(app);
        deliver("News", "{\"push_type\":\"news\",\"reward\":5,\"icon_url\":\"\",\"offer_url\":\"\"}");
        // The news push is shown but saves no row. clearTable returns false because there is
        // nothing to delete.
        assertEquals(0, store.countMessages("AlertsData", false));
        assertFalse(store.clearTable("AlertsData"));
        deliver("Direct", "{\"push_type\":\"direct\",\"reward\":10,\"icon_url\":\"\",\"offer_url\":\"\"}");
        deliver("Today", "{\"push_type\":\"appofday\",\"reward\":30,\"icon_url\":\"\",\"offer_url\":\"\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(3, Shadows.shadowOf(nm).getAllNotifications().size());
        List<Messages> saved = store.getMessages("AlertsData", false);
        // Rows come back by reward, highest first, so appofday at 30 comes before direct at 10.
        assertEquals("Today appofday, Direct direct", saved.get(0).getTitle() + " " + saved.get(0).getType() + ", "
                + saved.get(1).getTitle() + " " + saved.get(1).getType());
        // The first argument is applied as the row filter, and true means at least one row was
        // deleted.
        assertTrue(store.deleteMessages("Type = 'direct'", "AlertsData"));
        assertEquals(1, store.countMessages("AlertsData", false));
        // Clearing the one remaining row returns true, unlike the empty table earlier.
        assertTrue(store.clearTable("AlertsData"));
        assertEquals(0, store.getMessages("AlertsData", false).size());
    }
}
