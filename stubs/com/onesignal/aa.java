package com.onesignal;

import org.json.JSONObject;

/** Stand-in for OneSignal's notification payload: d title, e body, f additional data. */
public class aa {
    public String d;
    public String e;
    public JSONObject f;
}
