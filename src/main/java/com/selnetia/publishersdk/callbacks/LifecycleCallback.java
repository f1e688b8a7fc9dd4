/*
 * Signals the start and the end of an operation through two methods.
 */
package com.selnetia.publishersdk.callbacks;

public interface LifecycleCallback {

    void onBegin();

    void onEnd();
}
