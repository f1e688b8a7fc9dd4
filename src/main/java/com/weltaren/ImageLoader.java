/*
 * Gives each file name one CachedAsset, made on first request and kept in a static map, then
 * passes the image URL under /images/, the asset and the callback to ResourceCache.
 */
package com.weltaren;

import android.content.Context;

import com.weltaren.util.ResourceCache;
import com.weltaren.view.CachedAsset;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the SDK's images by file name from the weltaren server (AppConfig.origin) through
 * ResourceCache: kept in memory per file name and on disk in tmpBitmapResources.
 */
public class ImageLoader {

    private static final Map<String, CachedAsset> assets = new HashMap<String, CachedAsset>();

    public static void loadImage(Context context, String fileName, ImageCallback callback) {
        CachedAsset asset;
        // Synchronized so two first requests for one name share a single asset.
        synchronized (assets) {
            asset = assets.get(fileName);
            if (asset == null) {
                asset = new CachedAsset();
                assets.put(fileName, asset);
            }
        }
        ResourceCache.getAndCacheTempBitmap(context, AppConfig.origin + "/images/" + fileName, fileName, callback, asset);
    }
}
