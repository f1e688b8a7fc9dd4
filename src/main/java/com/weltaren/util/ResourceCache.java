/*
 * Caches downloaded bitmaps, videos and generic files in named subfolders of the app's internal
 * files directory and serves them back asynchronously. A bitmap is looked for first in a
 * CachedAsset held in memory, then on disk, and only then downloaded by BitmapDownloader. A
 * generic file is read from disk or fetched through FileDownloader, and the download is split into
 * two in-memory copies: one goes to the caller and one is written to disk. Video caching always
 * downloads, reporting failure through ErrorListenerHolder and hiding LoadingOverlay.
 * clearTempCacheFiles empties one subfolder by name.
 */
package com.weltaren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.weltaren.BitmapDownloader;
import com.weltaren.ErrorListener;
import com.weltaren.ErrorListenerHolder;
import com.weltaren.FileCallback;
import com.weltaren.ImageCallback;
import com.weltaren.Logger;
import com.weltaren.WeltarenError;
import com.weltaren.model.VideoCacheListener;
import com.weltaren.view.CachedAsset;
import com.weltaren.view.LoadingOverlay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceCache {

    /**
     * Derives the file name from the URL and passes no in-memory asset, so the lookup starts at
     * the disk tier.
     */
    public static void getAndCacheTempBitmap(final Context context, final String url, ImageCallback callback) {
        getAndCacheTempBitmap(context, url, NetworkUtils.getFileName(url), callback, null);
    }

    /**
     * Tries three tiers in order: the asset in memory, then the tmpBitmapResources folder on a
     * background thread, then a network download.
     */
    public static void getAndCacheTempBitmap(final Context context, final String url, final String assetFileName, final ImageCallback callback, final CachedAsset asset) {
        Logger.log("getAndCacheTempBitmap | ++assetFileName " + assetFileName, 1);
        // A memory hit needs a non-null callback and the same file name, so a bitmap cached under
        // another name is reloaded.
        if (asset != null && asset.getBitmap() != null
                && callback != null && asset.getFileName() != null && asset.getFileName().equals(assetFileName)) {
            // Call back with the bitmap
            callback.onBitmapLoaded(asset.getBitmap());
            Logger.log("getAndCacheTempBitmap | ++mAssetsHashMap.get(assetFileName).getBitmap() not null. Getting bitmap from memoir (" + assetFileName + ")", 1);
        } else {
            Logger.log("getAndCacheTempBitmap | loading bitmap from disk (async): " + assetFileName, 0);
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        final String filesDir = context.getFilesDir().getAbsolutePath() + File.separator + "tmpBitmapResources";
                        File file = new File(filesDir, assetFileName);
                        // An absent file throws FileNotFoundException, an IOException, which leads
                        // to the failure return; this is the usual first-time path.
                        FileInputStream in = new FileInputStream(file);
                        // decodeStream returns null for data that is not a decodable image, and
                        // that case also reaches the failure return.
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        if (bitmap != null) {
                            // Save to memoir
                            if (asset != null) {
                                // The bitmap is stored in the asset before the callback is posted,
                                // so a later call with the same name is a memory hit.
                                asset.setBitmap(bitmap, assetFileName);
                            }
                            if (callback != null) {
                                // The callback is posted to the main looper because doInBackground
                                // runs on a worker thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Call back with the bitmap
                                        callback.onBitmapLoaded(bitmap);
                                    }
                                });
                                Logger.log("getAndCacheTempBitmap | loading bitmap from disk successful (" + assetFileName + ")", 0);
                                return true;
                            } else {
                                // Without a callback, the bitmap is still stored in the asset, but
                                // execution falls through to return false. With a non-empty url,
                                // onPostExecute then starts a download.
                                Logger.log("getAndCacheTempBitmap | ++mAssetsHashMap.get(assetFileName).getBitmap() - saving bitmap to memoir (" + assetFileName + ")", 0);
                            }
                        }
                    } catch (IOException ioe) {
                    }
                    Logger.log("getAndCacheTempBitmap | loading bitmap from disk failed (" + assetFileName + ")", 0);
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean complete) {
                    super.onPostExecute(complete);
                    // onPostExecute runs on the main thread. The url is checked only after a
                    // failed disk attempt.
                    if (!complete && TextUtils.isEmpty(url)) {
                        // With no url to download from, the callback gets onMissingUrl instead.
                        if (callback != null) {
                            callback.onMissingUrl();
                        }
                    } else {
                        if (!complete) {
                            // bitmap was null - not in asset cache and not in file storage
                            Logger.log("getAndCacheTempBitmap | ++bitmap was null not in memory and not in file, downloading (" + assetFileName + ")", 0);
                            // BitmapDownloader is given the same folder name, file name and asset
                            // that the disk tier above uses.
                            BitmapDownloader.getInstance(context).download(context, callback, url, assetFileName, asset, "tmpBitmapResources");
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Downloads into tmpVideoResources/fileName on a background thread with no disk check first;
     * FileOutputStream overwrites any existing file.
     */
    public static void cacheTempVideo(final Context context, final String url, final String fileName, final VideoCacheListener videoCacheCallback) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                final String filesDir = context.getFilesDir().getAbsolutePath() + File.separator + "tmpVideoResources";
                File dir = new File(filesDir);
                // mkdir creates one level, which is enough under the files directory. If it fails,
                // the error is reported on the main thread and nothing is downloaded.
                if (!(dir.exists()) && !dir.mkdir()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            // The listener is read when the runnable runs, so whichever one is
                            // registered at that moment receives the error.
                            ErrorListener errorListener = ErrorListenerHolder.getErrorListener();
                            if (errorListener != null) {
                                errorListener.onError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
                            }
                            LoadingOverlay.hide();
                        }
                    });
                    return null;
                }
                File file = new File(filesDir, fileName);
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                OutputStream output = null;
                try {
                    URL videoUrl = new URL(url);
                    connection = (HttpURLConnection) videoUrl.openConnection();
                    connection.connect();

                    // A non-200 status reports the caching error and returns before any file is
                    // created.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                ErrorListener errorListener = ErrorListenerHolder.getErrorListener();
                                if (errorListener != null) {
                                    errorListener.onError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
                                }
                                LoadingOverlay.hide();
                            }
                        });
                        return null;
                    }

                    // download the file
                    inputStream = connection.getInputStream();
                    output = new FileOutputStream(file);

                    // read may fill less than the 4096-byte buffer, so only count bytes are
                    // written each time; -1 marks the end of the stream.
                    byte data[] = new byte[4096];
                    int count;
                    while ((count = inputStream.read(data)) != -1) {

                        output.write(data, 0, count);
                    }
                    // onVideoCached runs on the worker thread, before the finally block closes the
                    // file.
                    videoCacheCallback.onVideoCached();
                } catch (Exception e) {
                    // Covers any exception: a malformed URL, a network read failure or a write
                    // failure.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            ErrorListener errorListener = ErrorListenerHolder.getErrorListener();
                            if (errorListener != null) {
                                errorListener.onError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
                            }
                            LoadingOverlay.hide();
                        }
                    });
                } finally {
                    // Close errors are ignored because the outcome has already been reported;
                    // disconnect follows the stream closes.
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException ignored) {
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Serves a file from tmpFileResources if it exists there; otherwise it downloads the file,
     * returns it and saves it.
     */
    public static void getAndCacheTempFile(final Context context, final String downloadURL, final String fileName, final FileCallback callback) {
        // The disk read and the later save both use this one path.
        final String tmpFilesDir = context.getFilesDir().getAbsolutePath() + File.separator + "tmpFileResources";
        Logger.log("getAndCacheTempFile | loading file from disk (async): " + fileName, 0);
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    File file = new File(tmpFilesDir, fileName);
                    Logger.log("getAndCacheTempFile | looking for tmp file in " + file.getAbsolutePath(), 0);
                    // On a hit, the stream is handed to the callback on the worker thread and is
                    // not closed here.
                    FileInputStream fs = new FileInputStream(file);
                    Logger.log("getAndCacheTempFile | loading file from disk successful (" + fileName + ")", 0);
                    callback.onFileLoaded(fs);
                    return true;
                } catch (FileNotFoundException fnfe) {
                    Logger.log("getAndCacheTempFile | loading file from disk failed (" + fileName + ")", 0);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean complete) {
                super.onPostExecute(complete);
                // Only a missing file leads to a download. This runs on the main thread, and
                // FileDownloader does the network work in its own task.
                if (!complete) {
                    Logger.log("getAndCacheTempFile | ++file was not found, downloading (" + fileName + ")", 0);
                    FileDownloader.downloadFile(downloadURL, new FileCallback() {

                        @Override
                        public void onFileLoaded(final InputStream fs) {
                            // separating fs to 2 streams, one to return to user and one to save to file
                            Logger.log("getAndCacheTempFile | download completed, saving file to internal storage (" + fileName + ")", 0);
                            // The whole download is read into memory so the same bytes can be both
                            // returned and saved, so the file must fit in memory.
                            Pair<InputStream, InputStream> fss = duplicateInputStream(fs);
                            // A null pair means reading the download failed; the caller gets
                            // onError and nothing is saved.
                            if (fss == null) {
                                callback.onError("failed reading the downloaded file");
                                return;
                            }
                            // return the actual inputstream to user
                            callback.onFileLoaded(fss.first);
                            // saving to file
                            saveToFile(fss.second);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            callback.onError(errorMessage);
                        }

                        // Runs on the downloader's worker thread, after the caller already holds
                        // its own copy.
                        private void saveToFile(InputStream is) {
                            OutputStream output = null;
                            try {
                                File file = new File(tmpFilesDir, fileName);

                                // mkdirs creates any missing parent folders and does nothing if
                                // the folder already exists.
                                if (!file.exists()) {
                                    new File(tmpFilesDir).mkdirs();
                                }

                                output = new FileOutputStream(tmpFilesDir + "/" + fileName);
                                Logger.log("getAndCacheTempFile | saving tmp file in " + tmpFilesDir + "/" + fileName, 0);
                                byte data[] = new byte[4096];
                                int count;
                                while ((count = is.read(data)) != -1) {
                                    output.write(data, 0, count);
                                }
                            } catch (Exception e) {
                                Logger.log("getAndCacheTempFile | failed saving file to internal storage. msg: " + e.getLocalizedMessage(), 0);
                                // A partly written file would later be served as a complete one.
                                new File(tmpFilesDir, fileName).delete();
                            } finally {
                                try {
                                    if (output != null) {
                                        output.close();
                                    }
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Reads the stream to its end into a byte array and wraps the bytes twice. Each toByteArray
     * call returns a fresh copy, so the two streams keep separate positions. For example, a
     * 20000-byte input is read in chunks of up to 8000 bytes and yields two independent 20000-byte
     * streams. The source stream is not closed here.
     */
    private static Pair<InputStream, InputStream> duplicateInputStream(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream firstCopy = null;
        InputStream secondCopy = null;
        try {
            byte[] buffer = new byte[8000];
            int count;
            while ((count = is.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            firstCopy = new ByteArrayInputStream(baos.toByteArray());
            secondCopy = new ByteArrayInputStream(baos.toByteArray());
        } catch (IOException e) {
            Logger.log("getAndCacheTempFile | failed duplicating inputStream. e: " + e.getLocalizedMessage(), 0);
            return null;
        }
        return new Pair<InputStream, InputStream>(firstCopy, secondCopy);
    }

    /**
     * Deletes the direct children of one subfolder under the files directory, then the subfolder
     * itself. A nested folder that is not empty can't be deleted, and that only clears the logged
     * success flag.
     */
    public static void clearTempCacheFiles(Context context, String directory) {
        try {
            final String filesDir = context.getFilesDir().getAbsolutePath() + File.separator + directory;
            File dir = new File(filesDir);
            boolean success = true;
            if (dir.exists()) {
                // dir.list returns null when dir is a plain file or on an I/O error; the resulting
                // exception is caught below and logged.
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean currentSuccess = new File(dir, children[i]).delete();
                    if (!currentSuccess) {
                        success = false;
                    }
                }
                // The result of deleting the folder itself is not included in success.
                dir.delete();
            }
            Logger.log("clearTempCacheFiles | success = " + success, 0);
        } catch (Exception e) {
            Logger.log("clearTempCacheFiles | exception: " + e.getLocalizedMessage(), 0);
        }
    }
}
