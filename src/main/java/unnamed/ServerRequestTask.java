/*
 * Opens a POST to the SERVER_URL origin plus "/" plus path, writes the form-encoded params as
 * UTF-8, then reads the whole answer and parses it as a JSON object, all on the worker thread. The
 * callback comes in as execute's argument and is kept in a field so that onPostExecute can reach
 * it.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.selnetia.publishersdk.AyetSdk;
import com.selnetia.publishersdk.callbacks.MessageCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts params to a path of the SDK's server off the main thread, and answers the callback on the
 * main thread with the server's "success" and "message", or (false, null) when the request fails.
 */
public class ServerRequestTask extends AsyncTask<MessageCallback, Void, JSONObject> {

    private final String path;
    private final RequestParams params;
    private MessageCallback callback;

    public ServerRequestTask(Context context, String path, RequestParams params) {
        this.path = path;
        this.params = params;
    }

    @Override
    protected JSONObject doInBackground(MessageCallback... callbacks) {
        // execute must be given at least one callback; only the first is used.
        callback = callbacks[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AyetSdk.SERVER_URL + "/" + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(params.encode().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for an error status such as 404, so those answers also reach
            // the callback as (false, null).
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for(int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            // A body that is not a JSON object throws here and ends the same way.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // A missing "success" reads as false and a missing "message" as null.
        if(response == null)
            callback.onMessage(false, null);
        else
            callback.onMessage(response.optBoolean("success"), response.optString("message", null));
    }
}
