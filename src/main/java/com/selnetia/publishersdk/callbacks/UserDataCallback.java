package com.selnetia.publishersdk.callbacks;

import com.selnetia.publishersdk.messages.SdkUserData;

/**
 * Callback for the user data.
 *
 */

public interface UserDataCallback {

    /**
     * Receives a success flag together with the user data object.
     */
    void onUserData(boolean success, SdkUserData sdkUserData);
}
