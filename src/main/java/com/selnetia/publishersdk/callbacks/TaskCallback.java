package com.selnetia.publishersdk.callbacks;

/**
 * Callback interface to receive task results.
 */
public interface TaskCallback {

    /**
     * partialSuccess is reported apart from success, and result is an untyped Object.
     */
    void onTaskDone(boolean success, Object result, boolean partialSuccess);
}
