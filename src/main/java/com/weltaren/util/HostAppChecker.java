/*
 * Tells whether the app's own package is the one the activity manager reports in the foreground,
 * using the first running process with foreground importance.
 */
package com.weltaren.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.text.TextUtils;

import com.weltaren.Logger;

import java.util.List;

public class HostAppChecker {

    public static boolean isGoingBackToHostApp(Activity activity){
        String myPackageName = activity.getPackageName();
        String foregroundPackageName = getForegroundPackageName(activity);
        // A null foreground name, which means no process was foreground, yields false.
        if (!TextUtils.isEmpty(foregroundPackageName) && foregroundPackageName.equals(myPackageName)) {
            return true;
        }
        return false;
    }

    private static String getForegroundPackageName(Activity activity) {

        final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        final List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        // The first foreground process wins, and only its first listed package is compared, even
        // when the process hosts several.
        for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
            if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Logger.log("isGoingBackToHostApp | forground appInfo: " + processInfo.pkgList[0].toString(), 0);

                return processInfo.pkgList[0];
            }
        }
        return null;
    }
}
