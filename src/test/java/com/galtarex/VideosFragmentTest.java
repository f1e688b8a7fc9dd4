/*
 * Checks the videos screen, where each provider's tile opens a dialog whose button asks the
 * backend for permission, then plays an ad and posts a coin record. tapWatch drives one round. The
 * tests wait on the size of b.app.coins because crediting is asynchronous, and they read points
 * from the backend's user, where each video adds 5. The second test sets a daily maximum before
 * sign-in and checks that it is counted separately for each provider.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.weltaren.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppApi;

/** The Videos screen, reached from Earn's tile: each provider's tile plays an ad after the server allows it. */
@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest extends Session.WithBackend {

    /** Taps the provider's tile and then the dialog's button; returns the dialog. */
    private static Dialog tapWatch(ActivityMain m, int tile) {
        // The dialog is taken as the latest one, so this click must open it.
        m.findViewById(tile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCheckin).performClick();
        return dialog;
    }

    @Test
    public void eachProviderVideoIsWatchedAndCredited() throws Exception {
        ActivityMain m = Session.signIn("video@y.com", "secret1");
        Session.openFromEarn(m, R.id.layout_video, "FragVideo");
        AppApi.User user = b.app.users.get("video@y.com");
        int[] tiles = {R.id.layout_vungle, R.id.layout_adcolony, R.id.layout_chartBoost, R.id.layout_applovin};
        String[] adverts = {"Vungle VN", "ADColony", "Chartboost", "Applovin"};
        for (int i = 0; i < tiles.length; i++) {
            // Copied into an effectively final local so the lambda can read it. After the i-th
            // tile, the backend holds i + 1 records.
            int credited = i + 1;
            Dialog dialog = tapWatch(m, tiles[i]);
            Await.until(() -> b.app.coins.size() == credited);
            // Records keep posting order, so index i names the provider just tapped.
            assertEquals(adverts[i], b.app.coins.get(i).get("sdk_name"));
            assertFalse(dialog.isShowing());
        }
        // Four videos at 5 points each add 20 to the starting points.
        assertEquals(AppApi.START_POINTS + 4 * 5, user.points);
    }

    @Test
    public void atTheDaysMaximumNoVideoPlays() throws Exception {
        // Allows one video per provider per day, set before sign-in.
        b.app.settings.put("maximumvideo", 1);
        ActivityMain m = Session.signIn("max@y.com", "secret1");
        Session.openFromEarn(m, R.id.layout_video, "FragVideo");
        tapWatch(m, R.id.layout_vungle);
        Await.until(() -> b.app.coins.size() == 1);

        Dialog dialog = tapWatch(m, R.id.layout_vungle);
        TextView button = dialog.findViewById(R.id.btnCheckin);
        // The refusal arrives from the server later, so the test polls the button text. The dialog
        // stays open and no second record is posted.
        Await.until(() -> button.getText().toString().equals("No more videos today from Vungle VN"));
        assertTrue(dialog.isShowing());
        assertEquals(1, b.app.coins.size());

        // The maximum counts each provider's videos apart.
        tapWatch(m, R.id.layout_chartBoost);
        Await.until(() -> b.app.coins.size() == 2);
        // One video from each of two providers gives START_POINTS + 10.
        assertEquals(AppApi.START_POINTS + 2 * 5, b.app.users.get("max@y.com").points);
    }
}
