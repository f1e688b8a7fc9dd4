package com.onesignal;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for OneSignal's notification extender service (q): each notification Intent it is started with (extras
 * "title", "body" and "data", a JSON object) becomes the extender's a(ab) callback; a(a_2) shows the notification.
 */
public abstract class q extends Service {

    /** Override settings: a is applied to the notification's builder. */
    public static class a_2 {
        public NotificationCompat.Extender a;
    }

    private static int lastNotificationId;

    private aa payload;

    protected abstract boolean a(ab receivedResult);

    /** Shows the notification being processed and gives its Android notification id. */
    protected y a(a_2 overrideSettings) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(payload.d)
                .setContentText(payload.e);
        if (overrideSettings != null && overrideSettings.a != null) {
            builder = overrideSettings.a.extend(builder);
        }
        y shown = new y();
        shown.a = ++lastNotificationId;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(shown.a, builder.build());
        return shown;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        payload = new aa();
        payload.d = intent.getStringExtra("title");
        payload.e = intent.getStringExtra("body");
        String data = intent.getStringExtra("data");
        try {
            payload.f = data == null ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            payload.f = new JSONObject();
        }
        ab received = new ab();
        received.c = payload;
        // The boolean result is ignored here, while OneSignal shows its own notification when it
        // is false and no notification was displayed.
        a(received);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
