/*
 * Opens an HTTP connection on an AsyncTask worker and hands the response body stream to the
 * callback from that background thread; an IOException goes to the callback's onError instead.
 */
package com.weltaren.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.weltaren.FileCallback;
import com.weltaren.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * *
 * Will download the file from the URL.
 * *
 */

public class FileDownloader {

    public static void downloadFile(final String url, final FileCallback callback) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Declared outside the try so the catch can disconnect a connection that was
                // opened before the failure.
                HttpURLConnection connection = null;
                try {
                    Logger.log("getFileFromURL | Trying to get " + url, 1);

                    URL fileURL = new URL(url);
                    connection = (HttpURLConnection) fileURL.openConnection();
                    connection.connect();

                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // The status check only posts a log message to the main looper; execution
                        // continues to getInputStream below.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                Logger.log("Error getting file from network (" + url + ")", 0);
                            }
                        });
                    }

                    // download the file
                    InputStream is = connection.getInputStream();
                    // The callback gets the open stream on the worker thread. Nothing here closes
                    // it or disconnects after a successful read.
                    callback.onFileLoaded(is);
                } catch (IOException ioe) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // The callback receives only the exception's localized message text.
                    callback.onError(ioe.getLocalizedMessage());
                }
                return null;
            }
        }.execute();
    }
}
