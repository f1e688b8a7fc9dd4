package com.fyber.requesters;

import android.content.Intent;

/** Stand-in for Fyber's request callback: a(intent) when the wall is ready, a(error) when the request failed. */
public interface c {

    void a(Intent intent);

    void a(RequestError error);
}
