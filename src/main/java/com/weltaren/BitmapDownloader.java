/*
 * Hands out one shared downloader whose download runs an AsyncTask. The worker thread fetches the
 * URL, reads the whole body into memory, decodes it, writes the raw bytes to the file and fills
 * the CachedAsset if one is given; onPostExecute then reports to the ImageCallback on the main
 * thread. The file is written and the asset filled only after decoding succeeds, so an answer that
 * is not an image leaves neither behind.
 */
package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.weltaren.view.CachedAsset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads bitmaps into a folder under getFilesDir(). */
public class BitmapDownloader {

    private static BitmapDownloader instance;

    /**
     * Synchronized so threads asking at the same time all get the same instance.
     */
    public static synchronized BitmapDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapDownloader();
        }
        return instance;
    }

    /**
     * Downloads url on a background thread, saves it as getFilesDir()/dirName/fileName and keeps
     * the bitmap in the asset, if any. The callback runs on the main thread: onLoadFailed when
     * the download or the decoding fails.
     */
    public void download(final Context context, final ImageCallback callback, final String url, final String fileName,
                         final CachedAsset asset, final String dirName) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Only 200 counts; any other status, even another 2xx, is logged and ends as a
                    // failed load.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Logger.log("BitmapDownloader | HTTP " + connection.getResponseCode() + " for " + url, 0);
                        return null;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    // The original bytes, not a re-encoded bitmap, are what gets saved to the
                    // file.
                    byte[] data = bytes.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        return null;
                    }
                    File dir = new File(context.getFilesDir(), dirName);
                    dir.mkdirs();
                    FileOutputStream out = new FileOutputStream(new File(dir, fileName));
                    out.write(data);
                    out.close();
                    if (asset != null) {
                        asset.setBitmap(bitmap, fileName);
                    }
                    return bitmap;
                } catch (Exception e) {
                    // Network, decoding and file errors all land here: each is logged and reported
                    // as a failed load, and the finally block still closes the connection.
                    Logger.logException(e, 0);
                    return null;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Without a callback the file and asset are still written; only the notification
                // is skipped.
                if (callback == null) {
                    return;
                }
                if (bitmap == null) {
                    callback.onLoadFailed();
                } else {
                    callback.onBitmapLoaded(bitmap);
                }
            }
        }.execute();
    }
}
