/*
 * Opens the offer wall: OfferwallActivity is started on a page under SERVER_URL that names the
 * user's aid. The aid is a random UUID made on first use and kept in the private "default"
 * preferences under "shared_user_aid", so later calls send the same aid.
 */
package com.selnetia.publishersdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.UUID;

/**
 * The SDK's entry point.
 */
public class AyetSdk {

    /**
     * The SDK's server origin. Public and non-final, so a run can point it elsewhere.
     */
    public static String SERVER_URL = System.getProperty("selnetia.url", "https://www.selnetia.example");

    /**
     * Opens the offer wall page for this user.
     *
     * @param context the application context.
     */
    public static void showOfferwall(Context context) {
        Intent intent = new Intent(context, OfferwallActivity.class);
        intent.setData(Uri.parse(SERVER_URL + "/offerwall?aid=" + Uri.encode(getUserAid(context))));
        // Lets the call work from a non-activity context such as the application context, which
        // cannot start an activity in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the user's aid, made and stored the first time it is needed (InstallReceiver reads it).
     */
    private static String getUserAid(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE);
        String aid = pref.getString("shared_user_aid", "");
        if(aid.length() == 0) {
            aid = UUID.randomUUID().toString();
            pref.edit().putString("shared_user_aid", aid).apply();
        }
        return aid;
    }
}
