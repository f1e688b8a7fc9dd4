/*
 * Keeps one device location as a shared static latitude and longitude pair, read through the two
 * getters. A getter returns null while enabled is false; otherwise the first call fills the pair,
 * starting at zero and then taking a last known fix from the location service.
 */
package com.weltaren.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.weltaren.Logger;

import java.util.List;

public class LocationUtils {

	/**
	 * Index 0 holds latitude and index 1 longitude; it stays null until initCoordinates runs.
	 */
	private static double[] coordinates;	
	public static boolean enabled = false;

	public static void initCoordinates(Context context) {
		// Starts at 0, 0, which is what the getters return when no provider has a last known
		// location.
		coordinates = new double[] { 0, 0 };
		loadLastKnownLocation(context);
	}

	public static Double getLongitude(Context context) {
		if (!enabled)
			return null;
		else {
			if (coordinates == null) {
				initCoordinates(context);
			}
			return coordinates[1];
		}
	}

	public static Double getLatitude(Context context) {
		if (!enabled)
			return null;
		else {
			if (coordinates == null) {
				initCoordinates(context);
			}
			return coordinates[0];
		}
	}

	/**
	 * Writes into the existing array, so initCoordinates must have run first.
	 */
	public static void storeLocation(Location location) {
		coordinates[0] = location.getLatitude();
		coordinates[1] = location.getLongitude();

		Logger.log("getGeoLocationFromLocationManager: [" + coordinates[0] + ", " + coordinates[1] + "]", 0);
	}

	/**
	 * Loads the last known location of the enabled providers, checking them
	 * from last to first and storing the first location found.
	 */
	private static void loadLastKnownLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = locationManager.getProviders(true);
		if (providers != null) {
			// Walks the enabled providers from the end of the list, so the last provider with a
			// fix wins.
			for (int i = providers.size() - 1; i >= 0; i--) {
				Location location = locationManager.getLastKnownLocation(providers.get(i));
				if (location != null) {
					storeLocation(location);
					return;
				}
			}
		}
	}
}
