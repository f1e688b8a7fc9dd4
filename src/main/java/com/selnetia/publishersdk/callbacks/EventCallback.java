package com.selnetia.publishersdk.callbacks;

/**
 * Callback to pass events.
 *
 */

public interface EventCallback {

    void onStart();

    /**
     * Events carry the previous wall URL and source; onStart takes nothing.
     */
    void onEvent(String oldWallUrl, String oldSource);
}
