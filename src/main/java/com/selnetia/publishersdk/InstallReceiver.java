package com.selnetia.publishersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import com.selnetia.publishersdk.callbacks.MessageCallback;

import unnamed.IdEncoder;
import unnamed.IdentifierBuilder;
import unnamed.RequestParams;
import unnamed.SdkUpdater;
import unnamed.ServerRequestTask;

/**
 * This receiver is notified when a new package has been installed.
 *
 * It handles the conversion calls.
 *
 */

public class InstallReceiver extends BroadcastReceiver {

    /**
     * Extracts and returns the package name of the app from the PACKAGE_ADDED intent.
     *
     * @param intent the Broadcast intent.
     * @return the package name.
     */
    private String getPackageName(Intent intent) {
        // Broadcasts without a data URI give null here, and the null package name is passed on
        // unchanged.
        Uri data = intent.getData();
        if(data == null)
            return null;
        // For a "package:com.example" URI this returns "com.example".
        return data.getSchemeSpecificPart();
    }

    /**
     * Notifies the server about the installation of a new app.
     *
     * @param context the context.
     * @param intent the Broadcast intent
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        final String packageName = getPackageName(intent);

        final SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
        //No download reservation within the last 20 minutes
        if(
                (System.currentTimeMillis() - defaultPref.getLong("last_dl_reservation", 0)) >= 1200000 // 1200000 ms = 20 min
        ) {
            // With no download reservation stored, the default of 0 makes the gap the whole epoch
            // time. That is always at least 1200000 ms, so no conversion is reported and only the
            // updater runs.
            new SdkUpdater().update(context);
        }
        else {
            //report conversion to server
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE);
            // An empty string is sent when no user aid has been stored.
            String aid = pref.getString("shared_user_aid", "");

            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            new ServerRequestTask(context, "Offers/sdk_conversion",
                    RequestParams.of("identifier", IdentifierBuilder.build(context, packageName, aid, IdEncoder.encode(androidId))))
                    .execute(new MessageCallback() {
                        @Override
                        public void onMessage(boolean success, String message) {
                            // Both branches show the same toast. Only a non-empty message is
                            // shown, whatever the success flag.
                            if(success) {
                                if(message != null && message.length() > 0)
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                            else if(message != null && message.length() > 0)
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    });

            // The updater runs in both branches. Here it runs after the conversion request has
            // been started.
            new SdkUpdater().update(context);
        }


    }
}
