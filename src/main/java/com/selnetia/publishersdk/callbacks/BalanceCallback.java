/*
 * Delivers a user balance, with separate methods for a cached value and a new one.
 */
package com.selnetia.publishersdk.callbacks;

import com.selnetia.publishersdk.messages.SdkUserBalance;

/**
 * Callback for balance calls.
 *
 */

public interface BalanceCallback {

    void onBalanceLoaded(SdkUserBalance cachedSdkUserBalance);

    void onBalanceUpdated(SdkUserBalance newSdkUserBalance);
}
