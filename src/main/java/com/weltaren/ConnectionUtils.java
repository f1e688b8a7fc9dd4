/*
 * Two network helpers: getNetworkType reads the active network from ConnectivityManager, and
 * sendRequest runs a GET on an AsyncTask. The worker returns either the body text or an Exception
 * as one Object, and onPostExecute dispatches on its type, so each request ends in exactly one
 * callback call on the main thread.
 */
package com.weltaren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionUtils {

    public interface ResultCallback {
        /**
         * Gets the whole body decoded as UTF-8; an empty body arrives as an empty string.
         */
        void onResult(String result);

        void onFailure(Exception e);
    }

    /** "WIFI" or "MOBILE" for the connected network; null for any other type or no network. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts the same as none.
        if (info == null || !info.isConnected()) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        return null;
    }

    /**
     * Sends a GET request on a background thread. The answer's body, or the failure (a non-2xx
     * status included), is handed to the callback on the main thread.
     */
    public static void sendRequest(Context context, final String url, final ResultCallback callback) {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    int code = connection.getResponseCode();
                    // Integer division groups codes by hundreds: 204 gives 2 and passes, while 301
                    // gives 3 and 404 gives 4, and both become an IOException that names the code
                    // and URL.
                    if (code / 100 != 2) {
                        return new IOException("HTTP " + code + " for " + url);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    return out.toString("UTF-8");
                } catch (Exception e) {
                    // Returned rather than thrown so that onFailure can receive it on the main
                    // thread.
                    return e;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    callback.onFailure((Exception) result);
                } else {
                    callback.onResult((String) result);
                }
            }
        }.execute();
    }
}
