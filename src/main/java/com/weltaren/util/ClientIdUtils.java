package com.weltaren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltaren.Logger;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class ClientIdUtils {

	private static final AtomicInteger idCounter = new AtomicInteger(1);	
	
	/**
	 * Returns a unique ID, starting at one and wrapping back to one after 24 bits.
	 */
	public static int nextId() {
		// Returned ids run from 1 to 16777215. After 16777215 is handed out, the next call returns
		// 1.
		final int MAX_ID = 0xFFFFFF; // Cap the ID to 24 bits.
		int id, newId;
		// The compare-and-set retries if another thread changed the counter in between, so no id
		// is handed out twice in a cycle.
		do {
			id = idCounter.get();
			newId = id + 1;

			if (newId > MAX_ID)
				newId = 1;
		} while (!idCounter.compareAndSet(id, newId));

		return id;
	}	

	public static final String getClientIdOrDefault(Context context, String defaultClientId) {
		if (defaultClientId == null) {
			return getClientId(context);
		}
		return defaultClientId;
	}	
	
	public static final String nonEmptyOrZero(String value) {
		return TextUtils.isEmpty(value) ? "0" : value;
	}	

	public static String getClientId(Context context) {
		// A random hex value, generated once and stored in the preferences,
		// identifies the device.
		String cid = null;

		// "NA" is returned but not stored when there is no context.
		if (context == null) {
			Logger.log("generateClientId got null context, cannot produce clientId!", 0);
			cid = "NA";
		} else {
			final SharedPreferences preferences = PrefsUtils.getPreferences(context);
			cid = preferences.getString("client_id", null);

			if (cid == null) {
				// The id has up to 16 hex digits and no leading zeros. A negative long prints as
				// its two's-complement value.
				cid = Long.toHexString(new Random().nextLong());

				// Save clientId for future requests.
				preferences.edit().putString("client_id", cid).commit();
			}
		}

		return cid;
	}	
	
}
