/*
 * Application subclass that stores itself in a static field during onCreate and creates one Volley
 * queue on the first getRequestQueue call. addToRequestQueue tags a request and enqueues it.
 * getInstance returns null until onCreate has run.
 */
package com.galtarex;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue that the SDK code sends through.
 */
public class MainApplication extends Application {

    private static MainApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized MainApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue is not tied to the lifetime of any
            // activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets requests be cancelled as a group on the queue.
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
