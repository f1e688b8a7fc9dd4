/*
 * Runs on the IntentService's single worker thread, handling one intent at a time. A notification
 * is built only when a "message" extra is present, and the title falls back to app_name. The wake
 * lock call at the end runs for every intent, including those with no message.
 */
package com.galtarex;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Shows each GCM message that GcmBroadcastReceiver hands on (extras "title" and "message") as a
 * notification, then releases the receiver's wake lock.
 */
public class GCMIntentService extends IntentService {

    /**
     * Channel id registered on Android O and later; the builder gets the same id on every version.
     */
    private static final String CHANNEL = "messages";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getString("message") != null) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists leaves the user's settings for it in
                // place, so calling this for every message is harmless.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The current time truncated to int serves as the id, so each message gets its own
            // notification instead of replacing the previous one.
            manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.placeholder)
                    .setContentTitle(extras.getString("title", getString(R.string.app_name)))
                    .setContentText(extras.getString("message"))
                    .setAutoCancel(true).build());
        }
        // Placed outside the if so that intents without a message also release the lock.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
