/*
 * Reads screen size, density, orientation and action bar height from the running activity and
 * caches some of them in public static fields. The cached width, height, shorter side, density and
 * action bar height stay at their defaults until the update methods run with an activity.
 * toIndependentPixels depends on updateScreenDimensions having set the shorter side first. The
 * other methods query the system on each call.
 */
package com.weltaren.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.weltaren.Logger;

public class ScreenUtils {

	/**
	 * Integer.MIN_VALUE means the size has not been read yet.
	 */
	public static int screenHeight = Integer.MIN_VALUE;
	public static int screenWidth = Integer.MIN_VALUE;
	public static float density = 1f;
	public static float actionBarHeight = 0;

	/**
	 * Newer platforms can lock to the current orientation directly; older ones need the current
	 * rotation turned into a matching fixed orientation.
	 */
	public static void lockOrientation(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		} else {
			// Lock to the orientation matching the current rotation
			final int orientation;
			final int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			if (rotation == Surface.ROTATION_90)
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else if (rotation == Surface.ROTATION_270)
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			else if (rotation == Surface.ROTATION_180)
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			else
				// Surface.ROTATION_0
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

			activity.setRequestedOrientation(orientation);
		}

	}

	public static int getScreenLayout(Context context) {
		// Keeps only the size bits of the screen layout, so the result is one of the
		// SCREENLAYOUT_SIZE constants.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	@SuppressLint("NewApi")
	public static Pair<Integer, Integer> getScreenSize(Activity activity) {
		// A null activity leaves both values at -1.
		int width = -1;
		int height = -1;
		if (activity != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Point size = new Point();
				Display display = activity.getWindowManager().getDefaultDisplay();
				// getRealSize reports the full display, including areas that the system bars
				// cover.
				display.getRealSize(size);
				width = size.x;
				height = size.y;
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				Display display = activity.getWindowManager().getDefaultDisplay();
				display.getMetrics(metrics);
				width = metrics.widthPixels;
				height = metrics.heightPixels;
			}

		}

		return new Pair<Integer, Integer>(width, height);
	}

	public static void updateScreenDimensions(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		setScreenHeight(displaymetrics.heightPixels);
		setScreenWidth(displaymetrics.widthPixels);

		// The shorter side is stored so that sizes stay the same across orientations: 1080 by 1920
		// gives 1080 either way.
		if (getScreenHeight() >= getScreenWidth()) {
			minScreenDimension = getScreenWidth();
		} else {
			minScreenDimension = getScreenHeight();
		}
	}

	public static void updateDensity(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ScreenUtils.density = displaymetrics.density;
	}

	public static void updateActionBarHeight(Activity activity) {
		TypedValue typedValue = new TypedValue();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// If the theme does not resolve actionBarSize, the height is 0.
			if (activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
				actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getApplicationContext().getResources().getDisplayMetrics());
			else
				actionBarHeight = 0;
		} else {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getApplicationContext().getResources().getDisplayMetrics());
		}
		Logger.log("ACTION BAR HEIGHT: " + actionBarHeight, 0);
	}

	/**
	 * Set only by updateScreenDimensions; -1 means it has not run yet.
	 */
	public static int minScreenDimension = -1;
	
	public static int toIndependentPixels(float percent) {
		if ( minScreenDimension == -1 ) {
			Logger.log("Requested ORIENTATION INDEPENDANT SCREEN PIXELS before it was init properly.", 0);
		}
		
		// Percent is used as a fraction: 720 times 0.5 gives 360. Before initialisation the
		// product uses -1.
		return (int) (minScreenDimension * percent);
	}	
	
    public static float dpToPixels(Context ctx, float dp) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        // For a density of 2.0, 16 dp gives 32 pixels.
        return displaymetrics.density  * dp;
    }

	public static int getOrientationType(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int orientation_type;
		// Compares the display width with its height, so a display with equal sides is reported as
		// square and any other shape as portrait or landscape.
		if (display.getWidth() == display.getHeight())
			orientation_type = Configuration.ORIENTATION_SQUARE;
		else {
			if (display.getWidth() < display.getHeight())
				orientation_type = Configuration.ORIENTATION_PORTRAIT;
			else
				orientation_type = Configuration.ORIENTATION_LANDSCAPE;
		}
		return orientation_type;
	}

	public static int getOrientation(Context context) {
		// Returns the orientation of the current configuration instead of measuring the display.
		return context.getResources().getConfiguration().orientation;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		ScreenUtils.screenWidth = screenWidth;
	}

	public static void setScreenHeight(int screenHeight) {
		ScreenUtils.screenHeight = screenHeight;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

}
