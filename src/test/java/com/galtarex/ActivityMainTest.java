/*
 * Drives the signed-in main screen under Robolectric against the test backend. The first test
 * checks that Earn shows the server's daily and code bonus values, walks every options-menu screen
 * forward and then back, and opens each Earn tile and returns. The second feeds a setting that
 * can't be parsed and checks that Earn still appears and that the error reaches the analytics log.
 * Both read the current screen through shown(), so every assertion sees fragment changes that have
 * already run.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.weltaren.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen: Earn first with the server's settings, every screen reachable, back, errors to analytics. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest extends Session.WithBackend {

    /**
     * Idling first matters: transactions started by a menu item, a tile or a back press are posted
     * to the main looper, so without it findFragmentById could still return the previous screen.
     */
    static Fragment shown(ActivityMain main) {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void earnFirstThenEveryScreenAndBack() throws Exception {
        // Settings are put before sign-in so that Earn reads these values when it starts; 7 and 60
        // come back below as "7" and "60 premium coins".
        b.app.settings.put("dailybonus", 7);
        b.app.settings.put("codebonus", 60);
        ActivityMain main = Session.signIn("main@y.com", "secret1");
        View earn = shown(main).getView();
        assertTrue(shown(main) instanceof EarnFragment);
        assertEquals("7", ((TextView) earn.findViewById(R.id.text_daily_bonus)).getText().toString());
        assertEquals("60 premium coins", ((TextView) earn.findViewById(R.id.text_code_bonus)).getText().toString());
        // PelnoFen is initialized with the app's ids, so its offers screen has the API key.
        Await.until(() -> "k7f3a9c2e1".equals(main.getSharedPreferences("pelnofen", 0).getString("pelnofen_api_key", null)));

        // A PopupMenu supplies a real Menu to inflate the options into without a toolbar, and
        // onCreateOptionsMenu must return true for the items to be found.
        Menu menu = new PopupMenu(main, earn).getMenu();
        assertTrue(main.onCreateOptionsMenu(menu));
        int[] items = {R.id.menu_rewards, R.id.menu_rewards_history, R.id.menu_offers_history, R.id.menu_referrals,
                R.id.menu_invite, R.id.menu_settings, R.id.menu_edit_profile};
        Class<?>[] screens = {RewardsFragment.class, RewardsHistoryFragment.class, OffersHistoryFragment.class,
                ReferralsFragment.class, InviteFriendsFragment.class, SettingsFragment.class, EditProfileFragment.class};
        // Titles line up by index with items and screens; the last three screens all show the app
        // title.
        String[] titles = {"Rewards", "Rewards History", "History", "Friends", "Galtarex", "Galtarex", "Galtarex"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(main.onOptionsItemSelected(menu.findItem(items[i])));
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle().toString());
        }
        // The loop starts at length - 2 because the last screen opened is the one showing; with 7
        // items each back press checks indices 5 down to 0, and one more press returns to Earn.
        for (int i = items.length - 2; i >= 0; i--) {
            main.onBackPressed();
            assertEquals(screens[i], shown(main).getClass());
        }
        main.onBackPressed();
        assertTrue(shown(main) instanceof EarnFragment);

        // Daily reward, Enter code, Invite friends, Videos and Surveys open from Earn, in the main screen.
        int[] tiles = {R.id.layout_daily, R.id.layout_code, R.id.layout_invite, R.id.layout_video, R.id.layout_survey};
        Class<?>[] fromEarn = {DailyRewardFragment.class, EnterCodeFragment.class, InviteFriendsFragment.class,
                VideosFragment.class, SurveysFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            // Each tile opens its screen and a single back press returns to Earn, so no screens
            // pile up between tiles.
            earn.findViewById(tiles[i]).performClick();
            assertEquals(fromEarn[i], shown(main).getClass());
            main.onBackPressed();
            assertTrue(shown(main) instanceof EarnFragment);
        }
    }

    @Test
    public void settingsThatDontParseAreReportedAndEarnStillShows() throws Exception {
        // A string where a number is expected is the setting that fails to parse.
        b.app.settings.put("maximumvideo", "many");
        // Clearing the log first keeps entries from earlier work out of the search below.
        ShadowLog.clear();
        ActivityMain main = Session.signIn("error@y.com", "secret1");
        assertTrue(shown(main) instanceof EarnFragment);
        boolean reported = false;
        // One matching line is enough: it must be a select_content event naming ERROR_SETTINGS,
        // and the |= keeps the match once found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            reported |= item.msg.startsWith("select_content") && item.msg.contains("item_name=ERROR_SETTINGS");
        }
        assertTrue(reported);
    }
}
