/*
 * Small helpers for network values and URL strings: carrier name, connection type code, file name,
 * query stripping and scheme prefixing.
 */
package com.weltaren.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weltaren.ConnectionUtils;
import com.weltaren.Logger;

public class NetworkUtils {

	public static String getOperatorName(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}

	/**
	 * Maps the connection type to a code: "1" for WIFI, "0" for MOBILE, null otherwise.
	 */
	public static String getConnectionType(Context context) {
		String conn = ConnectionUtils.getNetworkType(context);
		if (conn == "WIFI") {
			conn = "1";
		} else if (conn == "MOBILE") {
			conn = "0";
		} else {
			conn = null;
		}
		return conn;
	}
	
	public static String getFileName(String urlString) {
		// For "a/b/c.png" this gives "c.png"; with no slash, lastIndexOf is -1, so the whole
		// string is returned.
		return urlString != null ? urlString.substring(urlString.lastIndexOf("/") + 1) : null;
	}	

	public static String stripQuery(String source) {
		String noQuery = source;
		int ind = noQuery.indexOf("?");
		if (ind != -1) {
			noQuery = noQuery.substring(0, ind);
		}
		return noQuery;
	}	
	
	
	/**
	 * If the url doesn't start with "http", we assume https.
	 */
	public static String applyUrlPrefix(String url) {
		String fixed;
		if (TextUtils.isEmpty(url)) {
			fixed = "";
		} else {
			if (url.startsWith("http")) {
				fixed = url;
			} else {
				fixed = "https:" + url;
			}

			Logger.log("applyUrlPrefixIfNeeded: " + url + " --> " + fixed, 0);
		}
		return fixed;
	}
}
