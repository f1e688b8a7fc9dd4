/*
 * Polls a condition from the test thread and runs the Robolectric main looper between checks, so
 * posted callbacks can deliver; it fails with an AssertionError after ten seconds.
 */
package com.weltaren;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Waits for background work: idles the main looper until the condition holds, for at most ten seconds. */
public final class Await {
    public static void until(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
