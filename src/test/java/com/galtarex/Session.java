package com.galtarex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.widget.PopupMenu;

import com.pelnofen.app.ApiUrls;
import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.selnetia.publishersdk.AyetSdk;
import com.weltaren.AppConfig;
import com.weltaren.Await;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.AppApi;
import backend.Backend;

/**
 * Test support: the backend stand-in with every origin pointed at it, a user put on it or signed in through the
 * login screen, and the main screen's ways to open a screen.
 */
public final class Session {

    /** Base of test classes whose every test runs against its own backend stand-in, started by backend(). */
    public abstract static class WithBackend {
        /**
         * Set before each test and stopped after it, so no test sees another test's users or data.
         */
        protected Backend b;

        @Before
        public void startBackend() throws Exception {
            b = backend();
        }

        @After
        public void stopBackend() {
            b.stop();
        }
    }

    /** Starts the backend stand-in on a free port and points the app and the SDKs at it. */
    public static Backend backend() throws Exception {
        // Port 0 lets the system pick a free port, and origin() reports the one chosen.
        Backend b = Backend.start(0);
        // These static fields are shared by the whole JVM. Each call overwrites them, so a test
        // that changes API_URL, as RewardsTest does, affects only itself.
        AppUtils.API_URL = b.origin();
        AppConfig.origin = b.origin();
        AyetSdk.SERVER_URL = b.origin();
        ApiUrls.OFFERS_URL = b.origin() + "/v1/offers/";
        ApiUrls.FETCH_API_SECRET_URL = b.origin() + "/v1/fetchapisecret/";
        ApiUrls.INSTALL_ADD_URL = b.origin() + "/v1/install/add";
        ApiUrls.INSTALL_REMOVE_URL = b.origin() + "/v1/install/remove";
        return b;
    }

    /**
     * Signs the e-mail user in from the login screen (an unknown one is registered first, as LoginTask does),
     * with the terms already agreed, and returns the main screen once it shows Earn.
     */
    public static ActivityMain signIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The login screen reads these preferences, so no typing is needed: e-mail login, terms
        // agreed, and the credentials and names.
        PreferenceUtil.setBoolean(context, "isemaillogin", true);
        PreferenceUtil.setBoolean(context, "termsagreed", true);
        PreferenceUtil.setString(context, "username", email);
        PreferenceUtil.setString(context, "password", password);
        PreferenceUtil.setString(context, "first_name", "Test");
        PreferenceUtil.setString(context, "last_name", "User");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // prepareLogin starts the login, and the wait ends once it has started the main screen's
        // Intent.
        login.prepareLogin();
        Await.until(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Intent main = Shadows.shadowOf(login).getNextStartedActivity();
        // The main screen is built from that Intent, so it gets whatever the login put in it.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("EarnFragment") != null);
        return activity;
    }

    /** A registered user with these points and valid credits on the server (password "secret1"). */
    public static AppApi.User user(Backend b, String email, int points, int validCredits) {
        AppApi.User u = new AppApi.User();
        // The id counts from the map's size, so the first user is 1 with wallet W10001. Reusing an
        // e-mail replaces its entry but still takes size + 1, so the size stays the same and the
        // next new e-mail gets that same id again.
        u.id = b.app.users.size() + 1;
        u.walletId = "W" + (10000 + u.id);
        u.email = email;
        u.password = "secret1";
        // The chained assignment sets all five fields to the empty string.
        u.firstName = u.lastName = u.country = u.pic = u.created = "";
        u.points = points;
        u.validCredits = validCredits;
        b.app.users.put(email, u);
        return u;
    }

    /** Picks the options menu item and waits for its screen. */
    public static <T extends Fragment> T openFromMenu(ActivityMain m, int item, Class<T> screen) throws Exception {
        FragmentManager fm = m.getSupportFragmentManager();
        // The fragment shown now is recorded so the wait below needs a different one.
        Fragment shown = fm.findFragmentById(R.id.content_frame);
        // A PopupMenu supplies an empty Menu that the activity fills with its options.
        Menu menu = new PopupMenu(m, m.findViewById(R.id.content_frame)).getMenu();
        m.onCreateOptionsMenu(menu);
        m.onOptionsItemSelected(menu.findItem(item));
        // Requiring both a new fragment and the right class means reopening the screen already
        // shown still waits for the new instance.
        Await.until(() -> fm.findFragmentById(R.id.content_frame) != shown && screen.isInstance(fm.findFragmentById(R.id.content_frame)));
        return screen.cast(fm.findFragmentById(R.id.content_frame));
    }

    /** Taps the Earn tile and waits for the screen it opens, shown under the tag that Earn gives it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T openFromEarn(ActivityMain m, int tile, String tag) throws Exception {
        FragmentManager fm = m.getSupportFragmentManager();
        m.findViewById(tile).performClick();
        // Earn's screens are matched by the tag Earn gives them, since the caller names no class.
        Await.until(() -> fm.findFragmentById(R.id.content_frame) != null && tag.equals(fm.findFragmentById(R.id.content_frame).getTag()));
        return (T) fm.findFragmentById(R.id.content_frame);
    }
}
