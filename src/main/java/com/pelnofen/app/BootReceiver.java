package com.pelnofen.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnofen.PelnoFen;
import com.onesignal.OneSignal;

/**
 * A class that receives PACKAGE_ADDED and PACKAGE_REMOVED intents.
 *
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Gets triggered every-time a PACKAGE_REMOVED or PACKAGE_ADDED action has been triggered.
     * This receiver gets such information when a package is installed and uninstalled
     * from the devices.
     * @param context the android application context.
     * @param intent the android application intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            String dataString = intent.getDataString();
            // A data string of "package:com.example" gives values[1] = "com.example". A string
            // without a colon makes values[1] throw.
            String[] values = dataString.split(":");
            // Only packages with a 'pending' row in bw_installs are reported.
            Boolean hasPending = PelnoFen.hasPendingInstall(values[1], context);
            if(hasPending) {
                Log.i("BW Package:", values[1]);
                PelnoFen.reportInstall(values[1], context);
                OneSignal.a(values[1], "installed");
            }
            else{
                //Not a BW offer
                Log.i("NON BW Package:", values[1]);
            }
            Log.i("Installed:", dataString + "package name of the program");
        }
        // On removal nothing is reported to the server, and the stored row is left unchanged.
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            String dataString = intent.getDataString();
            String[] values = dataString.split(":");
            Boolean hasPending = PelnoFen.hasPendingInstall(values[1], context);
            if(hasPending) {
                Log.i("BW Package:", values[1]);
                OneSignal.a(values[1], "uninstalled");
            }
            else{
                //Not a BW offer
                Log.i("NON BW Package:", values[1]);
            }
            Log.i("Uninstalled:", values[1]);
        }
    }
}
