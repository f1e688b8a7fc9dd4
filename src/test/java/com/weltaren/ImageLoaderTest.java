/*
 * Exercises ImageLoader and DrawableUtils against the test backend inherited from
 * Session.WithBackend. Before each test, ImageLoader's static assets map is emptied through
 * reflection, so an image held in memory by an earlier test cannot answer a load without a server
 * request. The test follows one image from a first network load, which also writes it under
 * tmpBitmapResources, to a second load answered from memory. It then checks a pressable state list
 * and the loading drawable built from the same loader.
 */
package com.weltaren;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.galtarex.Session;
import com.weltaren.util.DrawableUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends Session.WithBackend {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The field is read with a null receiver, so it must stay static; renaming it breaks this
        // setup.
        Field assets = ImageLoader.class.getDeclaredField("assets");
        assets.setAccessible(true);
        ((Map<?, ?>) assets.get(null)).clear();
    }

    @Test
    public void sdkImagesComeFromTheServerThroughTheCache() throws Exception {
        final List<Bitmap> loaded = new ArrayList<>();
        ImageCallback callback = new ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                loaded.add(bitmap);
            }

            @Override
            public void onLoadFailed() {
            }
        };
        ImageLoader.loadImage(activity, "ic_close_button.png", callback);
        Await.until(() -> loaded.size() == 1);
        assertEquals(45, loaded.get(0).getWidth());
        assertTrue(new File(activity.getFilesDir(), "tmpBitmapResources/ic_close_button.png").exists());
        ImageLoader.loadImage(activity, "ic_close_button.png", callback);
        // There is no Await here: the second load of an image already in memory must call back
        // before loadImage returns, so the count is already 2.
        assertEquals(2, loaded.size());

        // The unpressed image is in memory, so it arrives before the pressed one.
        StateListDrawable pressable = DrawableUtils.createPressableDrawable(activity, "ic_close_button.png", "offer11.png");
        // Two states are expected: the pressed image, offer11.png at 48 pixels wide, and the
        // default one at 45 pixels.
        Await.until(() -> pressable.getStateCount() == 2);
        pressable.setState(new int[] { android.R.attr.state_pressed });
        assertEquals(48, ((BitmapDrawable) pressable.getCurrent()).getBitmap().getWidth());
        pressable.setState(new int[0]);
        assertEquals(45, ((BitmapDrawable) pressable.getCurrent()).getBitmap().getWidth());

        ImageView image = new ImageView(activity);
        DrawableUtils.applyLoadingDrawable(activity, image);
        // Layer 1 of the loading drawable becomes a BitmapDrawable only after its image arrives;
        // the assertion below requires a 48-pixel width.
        Await.until(() -> ((LayerDrawable) image.getDrawable()).getDrawable(1) instanceof BitmapDrawable);
        LayerDrawable layers = (LayerDrawable) image.getDrawable();
        assertEquals(48, ((BitmapDrawable) layers.getDrawable(1)).getBitmap().getWidth());
    }
}
