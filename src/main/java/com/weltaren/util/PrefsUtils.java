/*
 * Gives every caller, including client id storage, the same private preferences file named by
 * AppConfig.
 */
package com.weltaren.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaren.AppConfig;

public class PrefsUtils {
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(AppConfig.prefsName.get(), Context.MODE_PRIVATE);
	}
}
