package com.selnetia.publishersdk.callbacks;

/**
 * Callback with a success flag and a message.
 *
 */
public interface MessageCallback {

    /**
     * InstallReceiver checks the message for null and empty before using it.
     */
    void onMessage(boolean success, String message);
}
