/*
 * Callback with two outcomes: an InputStream of the file, or an error message.
 */
package com.weltaren;

import java.io.InputStream;

public interface FileCallback {
    void onFileLoaded(InputStream inputStream);

    void onError(String errorMessage);
}
