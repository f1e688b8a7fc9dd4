/*
 * Helpers for deciding whether a link should open in the Play Store and for reading the app id
 * from such a link. They check the URL form and the query string, and search installed packages
 * for a store app.
 */
package com.weltaren.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class PlayStoreUtils {

	public static boolean isPlayStoreUrl(String url) {
		if (url.startsWith("https://play.google.com/store/apps/details")) {
			return true;
		}
		// Any other URL counts only if its scheme is "market".
		String scheme = Uri.parse(url).getScheme();
		return "market".equals(scheme);
	}

	@SuppressLint("WrongConstant")
	public static boolean isPlayStoreInstalled(Context context) {
		boolean installed = false;
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return false;
		}

		// The search stops at the first package named either "com.google.market" or
		// "com.android.vending".
		final List<PackageInfo> pkgAppsList = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		if (pkgAppsList != null) {
			for (PackageInfo packageInfo : pkgAppsList) {
				if (!TextUtils.isEmpty(packageInfo.packageName)) {
					if (packageInfo.packageName.equals("com.google.market") || packageInfo.packageName.equals("com.android.vending")) {
						installed = true;
						break;
					}
				}
			}
		}

		return installed;
	}

	public static String getIdParam(String launchUrl) {
		String appId = "";
		if (TextUtils.isEmpty(launchUrl)) {
			return appId;
		}

		int startIndex = launchUrl.indexOf("?");
		if (startIndex != -1) {

			String params = launchUrl.substring(startIndex + 1);
			String[] pairs = params.split("&");

			for (String pair : pairs) {
				String[] keyVal = pair.split("=");

				// One pair without exactly one "=", such as "flag", "id=" or "a=b=c", makes the
				// whole result "" even if a later pair holds the id.
				if (keyVal.length != 2) {
					// Illegal - parameter name without value ..
					return "";
				}

				String name = keyVal[0];
				String val = keyVal[1];

				if (!TextUtils.isEmpty(name) && name.equals("id")) {
					appId = val;
					break;
				}
			}

			if (TextUtils.isEmpty(appId)) {
				return "";
			} else {
				return appId;
			}
		}

		return appId;
	}

}
