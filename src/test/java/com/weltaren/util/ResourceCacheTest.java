/*
 * Tests ResourceCache's three caches under the app files directory: bitmaps in tmpBitmapResources,
 * named files in tmpFileResources and videos in tmpVideoResources. Each test downloads from the
 * backend, checks the saved bytes against Backend.file, then calls b.stop() so a later request can
 * succeed only from disk. Both callbacks append to one results list, where a Bitmap, a byte array,
 * "failed", "error", an exception or a WeltarenError marks what arrived, and the tests wait on the
 * list's size. Video failures reach the static error listener, which tearDown clears.
 */
package com.weltaren.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.galtarex.Session;
import com.weltaren.Await;
import com.weltaren.ErrorListenerHolder;
import com.weltaren.FileCallback;
import com.weltaren.ImageCallback;
import com.weltaren.WeltarenError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest extends Session.WithBackend {

    private Context context;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ErrorListenerHolder.setErrorListener(null);
    }

    /**
     * Appends the bitmap or "failed", so the list's order shows the order in which loads finished.
     */
    private final ImageCallback imageCallback = new ImageCallback() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            results.add(bitmap);
        }

        @Override
        public void onLoadFailed() {
            results.add("failed");
        }
    };

    private final FileCallback fileCallback = new FileCallback() {
        @Override
        public void onFileLoaded(InputStream in) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads the stream byte by byte to its end. An exception while reading is recorded
                // in place of the bytes, so a failed read makes the byte[] cast in a test throw.
                for (int c; (c = in.read()) != -1; ) out.write(c);
                results.add(out.toByteArray());
            } catch (Exception e) {
                results.add(e);
            }
        }

        @Override
        public void onError(String message) {
            results.add("error");
        }
    };

    @Test
    public void bitmapIsDownloadedOnceThenServedFromDisk() throws Exception {
        String url = b.origin() + "/images/ic_close_button.png";
        ResourceCache.getAndCacheTempBitmap(context, url, imageCallback);
        Await.until(() -> results.size() == 1);
        assertTrue(results.get(0) instanceof Bitmap);
        // The cached file is named after the last path segment of the URL.
        File saved = new File(context.getFilesDir(), "tmpBitmapResources/ic_close_button.png");
        assertArrayEquals(Backend.file("ic_close_button.png"), Files.readAllBytes(saved.toPath()));

        // With the server stopped, only the copy on disk can answer this second request.
        b.stop();
        ResourceCache.getAndCacheTempBitmap(context, url, imageCallback);
        Await.until(() -> results.size() == 2);
        assertTrue(results.get(1) instanceof Bitmap);

        // This name was never cached and the server is stopped, so the only possible outcome is
        // "failed".
        ResourceCache.getAndCacheTempBitmap(context, url.replace("ic_close_button", "none"), imageCallback);
        Await.until(() -> results.size() == 3);
        assertEquals("failed", results.get(2));
    }

    @Test
    public void fileIsHandedOnAndSavedThenServedFromDisk() throws Exception {
        byte[] bytes = Backend.file("ic_loading.png");
        ResourceCache.getAndCacheTempFile(context, b.origin() + "/images/ic_loading.png", "wall.bin", fileCallback);
        File saved = new File(context.getFilesDir(), "tmpFileResources/wall.bin");
        // The wait also requires the saved file to reach its full length, so both checks below see
        // complete data.
        Await.until(() -> results.size() == 1 && saved.length() == bytes.length);
        assertArrayEquals(bytes, (byte[]) results.get(0));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

        b.stop();
        // The same name, wall.bin, is answered from disk while the server is stopped.
        ResourceCache.getAndCacheTempFile(context, b.origin() + "/images/ic_loading.png", "wall.bin", fileCallback);
        Await.until(() -> results.size() == 2);
        assertArrayEquals(bytes, (byte[]) results.get(1));

        // Clearing removes the directory itself, not only the files in it.
        ResourceCache.clearTempCacheFiles(context, "tmpFileResources");
        assertFalse(saved.getParentFile().exists());
    }

    @Test
    public void videoIsCachedAndAFailedDownloadReachesTheErrorListener() throws Exception {
        ErrorListenerHolder.setErrorListener(error -> results.add(error));
        // The source is a PNG stored as ad.mp4; the assertion below shows the bytes are copied
        // unchanged, whatever their type.
        ResourceCache.cacheTempVideo(context, b.origin() + "/images/ic_loading.png", "ad.mp4", () -> results.add("cached"));
        Await.until(() -> results.size() == 1);
        assertEquals(Arrays.asList("cached"), results);
        File saved = new File(context.getFilesDir(), "tmpVideoResources/ad.mp4");
        assertArrayEquals(Backend.file("ic_loading.png"), Files.readAllBytes(saved.toPath()));

        // A missing file gives CLIENT_ERROR_FAILED_CACHING_AD through the error listener and never
        // calls the done callback.
        ResourceCache.cacheTempVideo(context, b.origin() + "/images/missing.mp4", "missing.mp4", () -> results.add("cached"));
        Await.until(() -> results.size() > 1);
        assertEquals(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD, results.get(1));
        assertEquals(1, Collections.frequency(results, "cached"));
        // Tasks run one after another: a second error for the missing file would come before this.
        ResourceCache.cacheTempVideo(context, b.origin() + "/images/ic_loading.png", "ad.mp4", () -> results.add("cached"));
        Await.until(() -> results.size() > 2);
        // Idling the looper once more lets any callback still queued run before the whole list is
        // compared.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cached", WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD, "cached"), results);
    }
}
