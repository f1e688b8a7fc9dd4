/*
 * BitmapDownloader calls onBitmapLoaded or onLoadFailed on the main thread once per download.
 */
package com.weltaren;

import android.graphics.Bitmap;

/** Receives a loaded bitmap; a missing url counts as a failed load unless overridden. */
public abstract class ImageCallback {
    public abstract void onBitmapLoaded(Bitmap bitmap);

    public abstract void onLoadFailed();

    public void onMissingUrl() {
        onLoadFailed();
    }
}
