/*
 * Reports a conversion call's outcome with its message, popup data, offer wall URL and coins.
 */
package com.selnetia.publishersdk.callbacks;

/**
 * Callback for conversion calls.
 *
 */

public interface ConversionCallback {

    void onConversionResult(boolean success, String message, boolean hasPopup, String offerWallUrl, int newCoins, int showPopup);
}
