/*
 * Finds a browser for Custom Tabs: it lists every app activity that can view an http URL and lets
 * CustomTabsClient choose a package from that list.
 */
package com.tornevia.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

public class PackageResolver {

    /**
     * The package of an installed browser that offers Custom Tabs, the default browser first,
     * or null when none does.
     */
    public static String resolvePackage(Activity activity) {
        // The address only serves to find which apps handle web links; it is never opened.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<String> browsers = new ArrayList<String>();
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(viewIntent, 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        return CustomTabsClient.getPackageName(activity, browsers);
    }
}
