/*
 * Hosts the screens after sign-in. On a first launch, but not on recreation, it initializes the
 * PelnoFen SDK and starts SettingsTask. SettingsTask fetches the settings JSON on a worker thread,
 * copies the listed keys into PreferenceUtil and then shows EarnFragment whether or not the fetch
 * succeeded. Fragments call back into the activity through its public methods: loadFragment to
 * switch screens, plus setToolbarTitle, reportError, onNoCheckinProceed, startGpInvite and
 * showPoptart. The options menu maps each item to a new fragment and uses the item's title for the
 * bar.
 */
package com.galtarex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnofen.PelnoFen;
import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;

import java.util.concurrent.TimeUnit;

import me.kiip.sdk.Poptart;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * The main screen after sign-in. It loads the app settings from the backend once, then shows
 * EarnFragment; the other screens open from the options menu or from Earn, under an action bar
 * whose title the fragments set. Back returns to the screen before.
 */
public class ActivityMain extends AppCompatActivity {

    /**
     * Set in onCreate, before any task or fragment can call reportError.
     */
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        analytics = FirebaseAnalytics.getInstance(this);
        // On recreation the fragment manager restores the shown fragment and the back stack
        // itself, so initializing again and loading Earn again would add a second copy.
        if (savedInstanceState == null) {
            PelnoFen.initialize(this, getString(R.string.pelnofen_app_id), getString(R.string.pelnofen_pub_id));
            new SettingsTask().execute();
        }
    }

    /** Loads the app settings and stores them under the keys the screens read, then shows Earn. */
    private class SettingsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Any failure, whether network, timeout, a non-JSON body or a missing key, lands in
            // the catch. Keys stored before the failure keep their new values, and later keys keep
            // whatever they held before.
            try {
                Request request = new Request.Builder().url(AppUtils.API_URL + "/easyearn/api/v1/settings")
                        .addHeader("X-Authorization", AppUtils.getAuthToken(ActivityMain.this)).build();
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS).build();
                // execute() blocks, which is acceptable only because this runs on the AsyncTask
                // worker thread.
                JSONObject settings = new JSONObject(client.newCall(request).execute().body().string());
                // getInt throws JSONException when a key is absent or not a number, which skips
                // the remaining keys and both later loops.
                for (String key : new String[]{"maximumvideo", "dailybonus", "invitebonus", "codebonus", "minimuminvite"})
                    PreferenceUtil.setInt(ActivityMain.this, key, settings.getInt(key));
                for (String key : new String[]{"enableadmob", "enableabcm", "receivingalerts"})
                    PreferenceUtil.setBoolean(ActivityMain.this, key, settings.getBoolean(key));
                for (String key : new String[]{"countryabcm", "app_version"})
                    PreferenceUtil.setString(ActivityMain.this, key, settings.getString(key));
            } catch (Exception e) {
                // This only reports the error; onPostExecute still runs, so Earn opens with
                // whatever the preferences already held.
                reportError("ERROR_SETTINGS", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once the background step returns. Because loadFragment uses
            // commitAllowingStateLoss, this works even if the activity was stopped during the
            // request.
            loadFragment(new EarnFragment(), "EarnFragment");
        }
    }

    /** Shows the fragment; every screen after the first goes on the back stack. */
    public void loadFragment(Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.content_frame, fragment, tag);
        // The first fragment, loaded into an empty content_frame, is not put on the back stack, so
        // Back from it leaves the activity instead of showing an empty frame. Each later fragment
        // is stacked: Earn, then Rewards, then Settings leaves two back entries.
        if (manager.findFragmentById(R.id.content_frame) != null) {
            transaction.addToBackStack(tag);
        }
        // This commit is allowed after onSaveInstanceState, at the cost that the transaction may
        // be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /** Sends an error to analytics the way the sign-in screens' logSelectContent does. */
    public void reportError(String name, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.VALUE, value);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /** Goes back to Earn, the first screen. */
    public void onNoCheckinProceed() {
        // A null name with INCLUSIVE pops every back stack entry, leaving only the unstacked first
        // fragment. That fragment is Earn when SettingsTask loaded it.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Sends the app's invite text, with the user's invite code, through a share Intent. */
    public void startGpInvite() {
        // The shared text is fb_invite_description_1, the stored walletid ("" when absent),
        // fb_invite_description_2 and the Play Store page for this package, joined with no
        // separators.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                getString(R.string.fb_invite_description_1) + PreferenceUtil.getString(this, "walletid", "")
                        + getString(R.string.fb_invite_description_2) + "https://play.google.com/store/apps/details?id=" + getPackageName());
        // The chooser asks the user to pick the target app each time instead of using a default.
        startActivity(Intent.createChooser(share, getString(R.string.sharing_via)));
    }

    public void showPoptart(Poptart poptart) {
        // The poptart is given this activity to show itself in.
        poptart.show(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        // Ids not listed here go to the superclass, so the default menu handling still applies to
        // them.
        switch (item.getItemId()) {
            case R.id.menu_rewards:
                fragment = new RewardsFragment();
                break;
            case R.id.menu_rewards_history:
                fragment = new RewardsHistoryFragment();
                break;
            case R.id.menu_offers_history:
                fragment = new OffersHistoryFragment();
                break;
            case R.id.menu_referrals:
                fragment = new ReferralsFragment();
                break;
            case R.id.menu_invite:
                fragment = new InviteFriendsFragment();
                break;
            case R.id.menu_settings:
                fragment = new SettingsFragment();
                break;
            case R.id.menu_edit_profile:
                fragment = new EditProfileFragment();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // The title is set before the fragment loads; a fragment may set it again through
        // setToolbarTitle.
        setToolbarTitle(item.getTitle().toString());
        // The simple class name serves as both the fragment tag and the back stack entry name.
        loadFragment(fragment, fragment.getClass().getSimpleName());
        return true;
    }
}
