/*
 * Mutable holder whose two fields are only set together, by setBitmap; both getters return null
 * until then.
 */
package com.weltaren.view;

import android.graphics.Bitmap;

/** A bitmap kept in memory together with the file name it was loaded from. */
public class CachedAsset {

    private Bitmap bitmap;
    private String fileName;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getFileName() {
        return fileName;
    }

    public void setBitmap(Bitmap bitmap, String fileName) {
        this.bitmap = bitmap;
        this.fileName = fileName;
    }
}
