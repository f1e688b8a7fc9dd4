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
import backend.Backend;

/** The Videos screen, reached from Earn's tile: each provider's tile plays an ad after the server allows it. */
@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {

    /** Opens the Videos screen from Earn's tile, as a user does. */
    private static ActivityMain openVideos(String email) throws Exception {
        ActivityMain m = Session.signIn(email, "secret1");
        m.findViewById(R.id.layout_video).performClick();
        Await.until(() -> m.findViewById(R.id.layout_vungle) != null);
        return m;
    }

    /** Taps the provider's tile and then the dialog's button; returns the dialog. */
    private static Dialog tapWatch(ActivityMain m, int tile) {
        m.findViewById(tile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCheckin).performClick();
        return dialog;
    }

    @Test
    public void eachProviderVideoIsWatchedAndCredited() throws Exception {
        Backend b = Session.backend();
        ActivityMain m = openVideos("video@y.com");
        AppApi.User user = b.app.users.get("video@y.com");
        int[] tiles = {R.id.layout_vungle, R.id.layout_adcolony, R.id.layout_chartBoost, R.id.layout_applovin};
        String[] adverts = {"Vungle VN", "ADColony", "Chartboost", "Applovin"};
        for (int i = 0; i < tiles.length; i++) {
            int credited = i + 1;
            Dialog dialog = tapWatch(m, tiles[i]);
            Await.until(() -> b.app.coins.size() == credited);
            assertEquals(adverts[i], b.app.coins.get(i).get("sdk_name"));
            assertFalse(dialog.isShowing());
        }
        assertEquals(AppApi.START_POINTS + 4 * 5, user.points);
        b.stop();
    }

    @Test
    public void atTheDaysMaximumNoVideoPlays() throws Exception {
        Backend b = Session.backend();
        b.app.settings.put("maximumvideo", 1);
        ActivityMain m = openVideos("max@y.com");
        tapWatch(m, R.id.layout_vungle);
        Await.until(() -> b.app.coins.size() == 1);

        Dialog dialog = tapWatch(m, R.id.layout_vungle);
        TextView button = dialog.findViewById(R.id.btnCheckin);
        Await.until(() -> button.getText().toString().equals("No more videos today from Vungle VN"));
        assertTrue(dialog.isShowing());
        assertEquals(1, b.app.coins.size());

        // The maximum counts each provider's videos apart.
        tapWatch(m, R.id.layout_chartBoost);
        Await.until(() -> b.app.coins.size() == 2);
        assertEquals(AppApi.START_POINTS + 2 * 5, b.app.users.get("max@y.com").points);
        b.stop();
    }
}
