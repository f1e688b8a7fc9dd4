package com.selnetia.publishersdk.callbacks;

/**
 * General callback without any parameters.
 *
 */
public interface SimpleCallback {

    /**
     * Paired completion hooks; neither one carries a result value.
     */
    void onSuccess();

    void onFailure();
}
