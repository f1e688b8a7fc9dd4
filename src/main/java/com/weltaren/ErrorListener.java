/*
 * Callback that receives each WeltarenError the SDK reports.
 */
package com.weltaren;

public interface ErrorListener {
    void onError(WeltarenError error);
}
