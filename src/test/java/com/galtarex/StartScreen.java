/*
 * Renders the launcher activity into a PNG while a local backend runs, and provides launch for
 * other tests to reuse. launch resolves the launcher intent through the package manager, builds
 * that activity with Robolectric and drains the main looper. start first points AppUtils.API_URL
 * at the backend, so the first screen talks to it. It then draws the decor view into an ARGB
 * bitmap the size of the configured screen and writes the file.
 */
package com.galtarex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralsavia.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start command (README, "Start"): starts the backend stand-in, points the app at it, launches
 * the activity that the manifest names as launcher and saves what the screen shows as
 * target/start-screen.png. Its name keeps it out of the test suite: run it with
 * {@code mvn -B test -Dtest=StartScreen}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    /** Starts the manifest's launcher activity, as the device's launcher would. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null if the manifest declares no launcher activity, and the next line would then
        // fail.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded from the intent's component name, so the test builds whichever
        // activity the manifest marks as launcher.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work queued on the main looper during setup, so the returned activity already shows
        // its first state.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the backend pick a free port, and origin() then gives the address the app
        // should use.
        Backend backend = Backend.start(0);
        try {
            AppUtils.API_URL = backend.origin();
            View screen = launch().getWindow().getDecorView();
            // Native graphics mode is what makes draw produce real pixels. The size follows the
            // 360dp by 640dp xhdpi qualifiers, which is 720 by 1280 pixels at twice the base
            // density.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The start screen is in " + file);
        } finally {
            // This runs in finally, so the backend is released even when the launch or the file
            // write fails.
            backend.stop();
        }
    }
}
