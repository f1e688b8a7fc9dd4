/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.weltaren.model;

public interface VideoCacheListener {
    void onVideoCached();
}
