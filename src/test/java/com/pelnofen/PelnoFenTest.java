/*
 * Exercises the PelnoFen entry points against the backend. initialize writes the app and publisher
 * ids into the "pelnofen" preferences and fetches an API key and an advertising id in the
 * background. openOffers starts an offers list, and tapping a row there records a pending install.
 * Each test uses a bare Activity as its context and polls the preferences with Await.until until
 * both background values are stored before going on.
 */
package com.pelnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galtarex.R;
import com.galtarex.Session;
import com.pelnofen.app.InstallDbHelper;
import com.pelnofen.app.InstallModel;
import com.weltaren.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PelnoFenTest extends Session.WithBackend {

    /**
     * A plain Activity lets the library run without any of the app's own screens.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initializeStoresKeyAndIdsAndOnlyLogsAnError() throws Exception {
        final SharedPreferences prefs = activity.getSharedPreferences("pelnofen", 0);
        PelnoFen.initialize(activity, "app-1001", "pub-2001");
        // Both values arrive asynchronously, so the test waits for the key and the advertising id
        // together.
        Await.until(() -> prefs.contains("pelnofen_api_key") && prefs.contains("google_ad_id"));
        // This is the key the backend returns for app-1001.
        assertEquals("k7f3a9c2e1", prefs.getString("pelnofen_api_key", null));
        assertEquals("app-1001", prefs.getString("pelnofen_app_id", null));
        assertEquals("pub-2001", prefs.getString("pelnofen_pub_id", null));
        assertNotNull(prefs.getString("google_ad_id", null));

        // commit() clears synchronously, so the second run starts with no stored key.
        prefs.edit().clear().commit();
        PelnoFen.initialize(activity, "app-unknown", "pub-9");
        // An unknown app id gets no key. The failure only shows in the log, and the key stays
        // absent.
        Await.until(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("ERROR IN FETCHING API KEY")));
        assertNull(prefs.getString("pelnofen_api_key", null));
    }

    @Test
    public void openOffersListsOffersAndATapRecordsAPendingInstall() throws Exception {
        final SharedPreferences prefs = activity.getSharedPreferences("pelnofen", 0);
        PelnoFen.initialize(activity, "app-1001", "pub-2001");
        Await.until(() -> prefs.contains("pelnofen_api_key") && prefs.contains("google_ad_id"));
        PelnoFen.openOffers(activity, "Coins", "user-7");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Only the target class is checked here. The activity is then built from this same intent,
        // so it receives the intent's extras.
        assertEquals(OffersActivity.class.getName(), started.getComponent().getClassName());

        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class, started).setup().get();
        final RecyclerView list = (RecyclerView) offers.findViewById(R.id.offers_list);
        // The offers load asynchronously. Three bound rows mean the backend's list has arrived.
        Await.until(() -> list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("Word Puzzle", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The first and second offers show different tags from the app's string resources.
        assertEquals(offers.getString(R.string.tag_install_run), ((TextView) first.findViewById(R.id.description)).getText().toString());
        assertEquals("+50", ((TextView) first.findViewById(R.id.credits)).getText().toString());
        assertEquals(offers.getString(R.string.tag_search_install),
                ((TextView) list.getChildAt(1).findViewById(R.id.description)).getText().toString());

        // Tapping stores a row keyed by package name with status pending. The row takes the
        // offer's id and credits, the user id given to openOffers and the app id given to
        // initialize. The tap then opens the store page.
        first.findViewById(R.id.wrapper).performClick();
        InstallModel row = new InstallDbHelper(offers).getInstall("com.example.wordpuzzle");
        assertEquals("pending", row.getStatus());
        assertEquals(11, row.getOfferId());
        assertEquals("user-7", row.getUserId());
        assertEquals("app-1001", row.getAppId());
        assertEquals(50, row.getCredits());
        Intent opened = shadowOf(offers).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.wordpuzzle", opened.getDataString());
    }
}
