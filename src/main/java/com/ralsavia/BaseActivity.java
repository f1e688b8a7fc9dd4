/*
 * Runs a hook once per screen instance from onPostCreate, which comes after onCreate and the
 * restoring of state, so a subclass's views already exist when the hook runs. A subclass may
 * override initialize, which drops the onAuthReady call unless it calls super, or it may override
 * only onAuthReady.
 */
package com.ralsavia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the sign-in screens. Once a screen is created it calls its initialize() hook, which
 * ActivityLogin knows as onAuthReady().
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // super runs first, so AppCompat's own post-create step finishes before subclass code
        // runs.
        super.onPostCreate(savedInstanceState);
        initialize();
    }

    /** The screen's hook, run once its views are set up. */
    protected void initialize() {
        // The default body; with neither method overridden, the hook does nothing.
        onAuthReady();
    }

    /** initialize() under its other name. */
    protected void onAuthReady() {
    }
}
