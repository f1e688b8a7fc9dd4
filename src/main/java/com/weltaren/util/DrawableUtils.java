package com.weltaren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.ImageView;

import com.weltaren.ImageCallback;
import com.weltaren.ImageLoader;

public class DrawableUtils {

	/*
	 * Create a Bitmap which is flipped horizontally
	 */
	public static Bitmap flipHorizontally(Bitmap source) {
		// Mirrors around x = 0; createBitmap shifts the transformed bitmap back to the origin, so
		// the result has the source's size. Filtering is off because a pure flip needs no
		// resampling.
		Matrix m = new Matrix();
		m.preScale(-1, 1);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, false);
	}

	/**
	 * The border is drawn over a filled background of the same rounded shape; cornerRadius is in
	 * pixels.
	 */
	public static LayerDrawable createRoundedBorderDrawable(int borderColor, int thickness, int backgroundColor, int cornerRadius) {
		// Eight values are an x and a y radius for each of the four corners.
		float[] outerR = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
		ShapeDrawable border = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		border.getPaint().setColor(borderColor);
		border.getPaint().setStyle(Paint.Style.STROKE);
		border.getPaint().setStrokeWidth(thickness);

		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		bg.getPaint().setColor(backgroundColor);
		bg.getPaint().setStyle(Paint.Style.FILL);

		// Layers draw in index order, so the border at index 1 paints over the background.
		Drawable[] layers = new Drawable[2];
		layers[0] = bg;
		layers[1] = border;

		return new LayerDrawable(layers);
	}

	/**
	 * Each image is added as a state only once its load callback fires, so the returned drawable
	 * starts empty. A failed load leaves that state out.
	 */
	public static StateListDrawable createPressableDrawable(Context context, String drawableUnpressedName, String drawablePressedName) {
		final StateListDrawable drawable = new StateListDrawable();
		// A StateListDrawable uses the first entry that matches; the unpressed entry matches only
		// when not pressed, so the order in which the images arrive does not matter.
		ImageLoader.loadImage(context, drawablePressedName, new ImageCallback() {
			@Override
			public void onBitmapLoaded(Bitmap picture) {
				drawable.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(picture));
			}

			@Override
			public void onLoadFailed() {
				// Fail
			}
		});

		ImageLoader.loadImage(context, drawableUnpressedName, new ImageCallback() {
			@Override
			public void onBitmapLoaded(Bitmap picture) {
				drawable.addState(new int[] { -android.R.attr.state_pressed }, new BitmapDrawable(picture));
			}

			@Override
			public void onLoadFailed() {
				// Fail
			}
		});
		return drawable;
	}

	public static void applyLoadingDrawable(Context context, final ImageView image) {

		final Drawable[] layers = new Drawable[2];

		// Start with the solid background color
		layers[0] = new ColorDrawable(-16296313);
		// A transparent layer stands in for the loading image until it arrives.
		layers[1] = new ColorDrawable(Color.TRANSPARENT);

		// The callback can run after the LayerDrawable below is built, so it sets a new one with
		// the loading image.
		ImageLoader.loadImage(context, "ic_loading.png", new ImageCallback() {
			@Override
			public void onBitmapLoaded(Bitmap picture) {
				layers[1] = new BitmapDrawable(picture);
				if (image != null) {
					image.setImageDrawable(new LayerDrawable(layers));
				}
			}

			@Override
			public void onLoadFailed() {
				// Fail
			}
		});

		LayerDrawable loadingDrawable = new LayerDrawable(layers);

		if (image != null) {
			image.setImageDrawable(loadingDrawable);
		}
	}

}
