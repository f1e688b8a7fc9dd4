package com.selnetia.publishersdk.callbacks;

import com.selnetia.publishersdk.messages.ResponseMessage;

/**
 * Callback to receive server response data.
 *
 */
public interface ResponseCallback<T extends ResponseMessage> {

    /**
     * The implementer binds T to a subtype of ResponseMessage.
     */
    void onResponse(boolean success, T response);
}
