/*
 * Feeds package broadcasts to BootReceiver and checks, through the install table and the static
 * OneSignal.tags map, that only pending installs are acted on. pending inserts rows with
 * InstallDbHelper, and send calls onReceive directly and then idles the looper. An added package
 * with a pending row gets credited and tagged installed. A removed package with a pending row is
 * tagged uninstalled. Every other broadcast leaves the tags empty.
 */
package com.pelnofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galtarex.Session;
import com.onesignal.OneSignal;
import com.pelnofen.PelnoFen;
import com.weltaren.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest extends Session.WithBackend {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The tag map is static, so it is emptied here to keep tags from other tests out of the
        // checks.
        OneSignal.tags.clear();
    }

    /**
     * Every row gets the same user and app ids, and the package name doubles as the install name.
     */
    private void pending(int offerId, String packageName, int credits) {
        InstallModel install = new InstallModel();
        install.setOfferId(offerId);
        install.setPackageName(packageName);
        install.setInstallName(packageName);
        install.setUserId("user-7");
        install.setAppId("app-1001");
        install.setCredits(credits);
        install.setStatus("pending");
        new InstallDbHelper(activity).insertInstall(install);
    }

    /** Delivers the broadcast as the system does (Robolectric's own delivery ignores the filter's data scheme). */
    private void send(String action, String packageName) {
        new BootReceiver().onReceive(activity, new Intent(action, Uri.parse("package:" + packageName)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void packageAddedReportsAPendingInstallOnceAndRemovedTagsOnlyAPendingOne() throws Exception {
        // Initialized first, so the library's stored ids exist before any broadcast arrives.
        PelnoFen.initialize(activity, "app-1001", "pub-2001");
        pending(11, "com.example.wordpuzzle", 50);
        pending(13, "com.example.sharepix", 20);
        final InstallDbHelper db = new InstallDbHelper(activity);

        send(Intent.ACTION_PACKAGE_ADDED, "com.example.wordpuzzle");
        // Crediting completes asynchronously, so the test waits for the row's status to become
        // credited.
        Await.until(() -> "credited".equals(db.getInstall("com.example.wordpuzzle").getStatus()));
        assertEquals("installed", OneSignal.tags.get("com.example.wordpuzzle"));

        // After this, no broadcast may add a tag: not a repeat add of a credited row, not an add
        // with no row, and not a removal of a credited row.
        OneSignal.tags.clear();
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.wordpuzzle");
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.wordpuzzle");
        assertTrue(OneSignal.tags.isEmpty());

        // sharepix is still pending, so its removal adds the only tag.
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.sharepix");
        assertEquals("uninstalled", OneSignal.tags.get("com.example.sharepix"));
        assertEquals(1, OneSignal.tags.size());
        // The removal left the row pending, so it can be credited once. A second call finds
        // nothing pending and returns false.
        assertTrue(db.markCredited("com.example.sharepix"));
        assertFalse(db.markCredited("com.example.sharepix"));
    }
}
