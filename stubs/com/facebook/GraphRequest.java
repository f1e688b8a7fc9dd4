package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for a Facebook Graph API request: the "me" request answers with the signed-in user's asked fields. */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request (its executeAsync). */
    public void j() {
        String fields = parameters.getString("fields");
        try {
            // Runs synchronously and calls back before returning, unlike executeAsync, which
            // answers later on the main thread.
            JSONObject me = fields == null ? token.user : new JSONObject(token.user, fields.split(","));
            callback.onCompleted(me, new GraphResponse());
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
