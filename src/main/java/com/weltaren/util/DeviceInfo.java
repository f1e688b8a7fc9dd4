/*
 * Reads device facts from Build fields, the current locale, and the telephony and package
 * services. Every method is static and independent. isPackageInstalled searches a list such as the
 * one getInstalledPackages returns.
 */
package com.weltaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.weltaren.Logger;

import java.util.List;

/**
 * Methods for getting device information.
 */
public class DeviceInfo {
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public final static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Joins model and product; for example, model X1 with product x1eu gives "X1 (x1eu)".
     */
    public static String getDeviceName() {
        StringBuilder deviceName = new StringBuilder();
        deviceName.append(getModel());
        deviceName.append(" (" + getProduct() + ")");
        return deviceName.toString();
    }

    /**
     * Returns false outright when Build.FINGERPRINT is null. Otherwise any one pattern marks an
     * emulator, except brand and device, which must both start with "generic".
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT != null
                && (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT));
    }

    /**
     * Returns (-1, -1) for a null context, or when the operator string is empty, shorter than
     * three characters or not numeric.
     */
    public static Pair<Integer, Integer> getCarrierCodes(Context context) {
        if (context == null) {
            return new Pair<Integer, Integer>(-1, -1);
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tm.getNetworkOperator();
        int mcc = -1;
        int mnc = -1;
        if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 3) {
            try {
                // The first three digits are the country code and the rest the network code;
                // "310260" gives mcc 310 and mnc 260. With exactly three digits, mcc is set and
                // then parsing the empty rest throws, which leaves mnc at -1.
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
            } catch (NumberFormatException nfe) {
                // might fail on some androids - doesn't matter - we'll just use mcc & mnc = -1
            }
        }
        return new Pair<Integer, Integer>(mcc, mnc);
    }

    /**
     * Linear scan by exact package name. An empty or null name returns false without reading the
     * list; a match is logged.
     */
    public static boolean isPackageInstalled(String packageName, List<PackageInfo> installedPackages) {
        if (!TextUtils.isEmpty(packageName)) {
            for (PackageInfo packageInfo : installedPackages) {
                if (packageInfo.packageName != null
                        && packageName.equals(packageInfo.packageName)) {
                    Logger.log("Not showing installed package: " + packageName, 0);
                    return true;
                }
            }
        }
        return false;
    }

    public static List<PackageInfo> getInstalledPackages(Activity activity) {
        // GET_META_DATA asks for each entry's metadata, though isPackageInstalled reads only
        // packageName.
        return activity.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
    }
}
