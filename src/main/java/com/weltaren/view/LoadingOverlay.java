/*
 * The static hide has an empty body, so a call changes nothing and needs no instance.
 */
package com.weltaren.view;

/**
 * The overlay shown while an ad loads. Nothing in this code shows one, so hide() has nothing
 * to take off the screen; it is kept for the callers that end a failed load with it.
 */
public class LoadingOverlay {

    public static void hide() {
    }
}
