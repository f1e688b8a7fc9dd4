/*
 * Handles each received notification by setting a custom color on its builder, passing those
 * settings to the inherited a method, and then storing the notification's data as a Messages row
 * through MessageStore. onCreate must run first, since it creates the store used when saving. The
 * value returned by a(overrideSettings) is kept in a field, so its a member can become the saved
 * message's NotifId.
 */
package com.ralsavia;

import com.model.Messages;
import com.onesignal.aa;
import com.onesignal.ab;
import com.onesignal.q;
import com.onesignal.y;

import java.math.BigInteger;

import org.json.JSONException;

public class NotificationExtender extends q {

    private y notification;
    private String pushType;
    private Messages message;
    private int reward;
    private String iconUrl;
    private String offerUrl;
    /**
     * Every saved notification goes to this one table.
     */
    private String tableName = "AlertsData";
    private MessageStore store;

    @Override
    public void onCreate() {
        super.onCreate();
        store = new MessageStore(getApplicationContext());
    }

    @Override
    protected boolean a(ab receivedResult) {


        a_2 overrideSettings = new a_2();
        overrideSettings.a = new android.support.v4.app.NotificationCompat.Extender() {
            @Override
            public android.support.v4.app.NotificationCompat.Builder extend(android.support.v4.app.NotificationCompat.Builder notifBuilder) {
                // The hex value is above Integer.MAX_VALUE, so Integer.parseInt would throw;
                // BigInteger parses it and intValue keeps the low 32 bits as a negative int.
                return notifBuilder.setColor(new BigInteger("FF00FF00", 16).intValue());
            }
        };

        // This must run before saveNotification, which reads notification.a for the NotifId.
        notification = a(overrideSettings);
        saveNotification(receivedResult.c);
        return true;
    }

    // Stores the notification's data as a message, depending on its push type
    private void saveNotification(aa osNotification) {

        // A missing reward, icon_url or offer_url reads as 0 or empty, so no value is kept from the
        // previous notification; without a push_type nothing is saved.
        try {
            pushType = osNotification.f.getString("push_type");
            reward = osNotification.f.optInt("reward");
            iconUrl = osNotification.f.optString("icon_url");
            offerUrl = osNotification.f.optString("offer_url");
        } catch (JSONException e) {
            e.printStackTrace();
            // pushType is a field, so resetting it keeps the type of an earlier notification from
            // being reused.
            pushType = null;
        }

        // The three branches differ only in the Type stored, and any other push_type saves
        // nothing; Status 0 makes the row visible to MessageStore's getMessages and countMessages.
        if ("push".equals(pushType)) {

            message = new Messages();
            message.setTitle(osNotification.d);
            message.setDescription(osNotification.e);
            message.setIconUrl(iconUrl);
            message.setPageUrl(offerUrl);
            message.setStatus(0);
            message.setReward(reward);
            message.setNotifId(notification.a);
            message.setType("push");
            store.saveMessage(message, tableName);
        } else if ("direct".equals(pushType)) {

            message = new Messages();
            message.setTitle(osNotification.d);
            message.setDescription(osNotification.e);
            message.setIconUrl(iconUrl);
            message.setPageUrl(offerUrl);
            message.setStatus(0);
            message.setReward(reward);
            message.setNotifId(notification.a);
            message.setType("direct");
            store.saveMessage(message, tableName);
        } else if ("appofday".equals(pushType)) {

            message = new Messages();
            message.setTitle(osNotification.d);
            message.setDescription(osNotification.e);
            message.setIconUrl(iconUrl);
            message.setPageUrl(offerUrl);
            message.setStatus(0);
            message.setReward(reward);
            message.setNotifId(notification.a);
            message.setType("appofday");
            store.saveMessage(message, tableName);
        }
    }
}
