package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsavia.AppUtils;
import com.weltaren.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;

import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Rewards list and Redeem, from the options menu after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest extends Session.WithBackend {

    /** The first sign-in registers the user; the second brings these points. */
    static ActivityMain signIn(Backend b, String email, int points) throws Exception {
        // The first sign-in registers the user so their points can be set on the backend. The
        // second sign-in makes the app store the new wallet.
        Session.signIn(email, "secret1");
        b.app.users.get(email).points = points;
        return Session.signIn(email, "secret1");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /**
     * The old error is cleared first so a message from an earlier click is not read again. A field
     * without an error gives the string "null".
     */
    static String error(View parent, int id) {
        ((TextView) parent.findViewById(id)).setError(null);
        parent.findViewById(R.id.btnRedeem).performClick();
        return String.valueOf(((TextView) parent.findViewById(id)).getError());
    }

    /** Posts a form to the backend as another client. */
    static void post(Backend b, String path, String... fields) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // Fields alternate name and value. An odd count throws an ArrayIndexOutOfBoundsException
        // at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) body.add(fields[i], fields[i + 1]);
        // The response is closed to free the connection, and its status is never checked.
        new OkHttpClient().newCall(new Request.Builder().url(b.origin() + path).post(body.build()).build()).execute().close();
    }

    static RecyclerView rewards(ActivityMain m, int rows) throws Exception {
        RecyclerView list = Session.openFromMenu(m, R.id.menu_rewards, RewardsFragment.class).getView().findViewById(R.id.dynamic_listview);
        // The wait is for the exact row count. Three rows is what the backend's catalogue gives
        // these tests.
        Await.until(() -> list.getChildCount() == rows);
        return list;
    }

    /** Opens the screen from the menu of a main screen of its own, then recreates that from its saved state. */
    static <T extends Fragment> T openRecreated(ActivityMain signedIn, int item, Class<T> screen) throws Exception {
        // The second main screen is built from the signed-in screen's Intent, so it starts signed
        // in the same way.
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class, signedIn.getIntent()).setup();
        Await.until(() -> c.get().getSupportFragmentManager().findFragmentByTag("EarnFragment") != null);
        Session.openFromMenu(c.get(), item, screen);
        // recreate destroys the activity and rebuilds it from its saved state. The fragment must
        // therefore be read from the new activity afterwards.
        c.recreate();
        return screen.cast(c.get().getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** Taps the reward's row as a finger does. */
    static void tap(RecyclerView list, int row) {
        // The touch point is 5 px inside the row's top-left corner, in the list's coordinates.
        float x = list.getChildAt(row).getX() + 5, y = list.getChildAt(row).getY() + 5;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event at the same point 10 ms apart make a tap for the list's
        // touch handling. Idling then runs the click that was posted.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static View redeem(ActivityMain m, RecyclerView list, int row) throws Exception {
        tap(list, row);
        Await.until(() -> m.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RedeemFragment);
        return m.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    static void submit(View redeem, String answer) throws Exception {
        redeem.findViewById(R.id.btnRedeem).performClick();
        Await.until(() -> text(redeem, R.id.btnRedeem).equals(answer));
    }

    static void back(ActivityMain m) {
        m.onBackPressed();
        // Under Robolectric, SystemClock.sleep advances the paused clock, so the idle that follows
        // runs work delayed by up to a second, such as the back transition.
        SystemClock.sleep(1000);
        ShadowLooper.idleMainLooper();
    }

    static void country(String iso) {
        // This sets the network country the app reads to pick which country's rewards to ask for.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso(iso);
    }

    @Test
    public void listsTheCountrysRewardsAndRedeemsAGiftCard() throws Exception {
        // With 600 points, the first reward (500 coins) can be redeemed but the second cannot.
        // After redeeming, 600 − 500 = 100 remain.
        ActivityMain m = signIn(b, "ann@y.com", 600);
        RecyclerView list = rewards(m, 3);
        View first = list.getChildAt(0);
        assertEquals("Amazon Gift Card", text(first, R.id.txt_title));
        assertEquals("$5", text(first, R.id.txt_desc));
        assertEquals("500 Coins", text(first, R.id.txt_cost));
        tap(list, 1);
        assertEquals("Not enough coins", ShadowToast.getTextOfLatestToast());
        View redeem = redeem(m, list, 0);
        type(redeem, R.id.edit_txt_email, "ann@pay.com");
        submit(redeem, "Success");
        assertEquals(100, b.app.users.get("ann@y.com").points);
        assertEquals("ann@pay.com", b.app.redemptions.get(0).get("email"));
    }

    @Test
    public void eachFormRefusesEmptyOrBadFieldsAndSendsNothing() throws Exception {
        ActivityMain m = signIn(b, "raj@y.com", 2000);
        View gift = redeem(m, rewards(m, 3), 0);
        assertEquals("Enter your e-mail", error(gift, R.id.edit_txt_email));
        type(gift, R.id.edit_txt_email, "raj@");
        assertEquals("Enter a valid e-mail address", error(gift, R.id.edit_txt_email));
        back(m);
        // With the country set to "in", the list shows recharge rewards, whose form asks for an
        // operator, a circle and a mobile number.
        country("in");
        RecyclerView list = rewards(m, 3);
        View recharge = redeem(m, list, 0);
        assertEquals("Select your operator", error(recharge, R.id.operatorSpinner));
        // The operator and circle views are TextViews, so setting their text stands for a choice.
        type(recharge, R.id.operatorSpinner, "Airtel");
        assertEquals("Select your circle", error(recharge, R.id.circleSpinner));
        type(recharge, R.id.circleSpinner, "Delhi NCR");
        assertEquals("Enter your mobile number", error(recharge, R.id.edit_txt_mobile));
        // Idling runs any request the refused form might have sent. An empty redemption list
        // proves it sent none.
        ShadowLooper.idleMainLooper();
        assertTrue(b.app.redemptions.isEmpty());
        type(recharge, R.id.edit_txt_mobile, "9876543210");
        submit(recharge, "Success");
        // Operator, circle and number reach the backend joined by commas in one mobile field.
        assertEquals("Airtel,Delhi NCR,9876543210", b.app.redemptions.get(0).get("mobile"));
        back(m);
        assertEquals("Enter your mobile number", error(redeem(m, list, 1), R.id.edit_txt_mobile));
        ShadowLooper.idleMainLooper();
        // The second recharge row was refused too, so the count stays at the one redemption made
        // above.
        assertEquals(1, b.app.redemptions.size());
    }

    @Test
    public void premiumRewardNeedsValidCreditsAndShowsTheShortfall() throws Exception {
        ActivityMain m = signIn(b, "pia@y.com", 3000);
        // The premium reward costs 2500 credits, and the user has only 300.
        b.app.users.get("pia@y.com").validCredits = 300;
        RecyclerView list = rewards(m, 3);
        ((View) list.getParent()).findViewById(R.id.header).performClick();
        Dialog what = ShadowDialog.getLatestDialog();
        what.findViewById(R.id.btnCheck).performClick();
        Await.until(() -> text(what.getWindow().getDecorView(), R.id.btnCheck).equals("Your valid credits: 300 Coins"));
        what.dismiss();
        View redeem = redeem(m, list, 2);
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.premium).getVisibility());
        type(redeem, R.id.edit_txt_email, "pia@pay.com");
        redeem.findViewById(R.id.btnRedeem).performClick();
        // The premium dialog is new, so waiting for a dialog other than the header's catches it.
        Await.until(() -> ShadowDialog.getLatestDialog() != what);
        View premium = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Required credits: 2500", text(premium, R.id.premium_cost));
        assertEquals("Your credits: 300", text(premium, R.id.premium_balance));
        // The shortfall is 2500 − 300 = 2200.
        assertEquals("Earn 2200 more credits from offers to redeem this reward.", text(premium, R.id.premium_short));
        premium.findViewById(R.id.proceed).performClick();
        // Proceed only opens a view Intent, and no redemption reaches the backend.
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(m).getNextStartedActivity().getAction());
        assertTrue(b.app.redemptions.isEmpty());
        b.app.users.get("pia@y.com").validCredits = 2500;
        submit(redeem, "Success");
        // With 2500 valid credits, the third row's reward, offer 3, goes through.
        assertEquals("3", b.app.redemptions.get(0).get("offer_id"));
    }

    @Test
    public void redeemShowsEachAnswerAndAShortWalletDisablesIt() throws Exception {
        ActivityMain m = signIn(b, "max@y.com", 600);
        RecyclerView list = rewards(m, 3);
        View redeem = redeem(m, list, 0);
        type(redeem, R.id.edit_txt_email, "max@pay.com");
        submit(redeem, "Success");
        back(m);
        redeem = redeem(m, list, 0);
        // Back popped the first redeem screen, so opening it again leaves two back-stack entries,
        // not three.
        assertEquals(2, m.getSupportFragmentManager().getBackStackEntryCount());
        type(redeem, R.id.edit_txt_email, "max@pay.com");
        // The wallet stored at sign-in still says 600.
        submit(redeem, "Not enough coins");
        // Catalogue rows whose third field is "1" are removed, and the backend then answers this
        // redemption with "Failed".
        b.catalogue.get("reward").removeIf(f -> f[2].equals("1"));
        submit(redeem, "Failed");
        // Once the backend is stopped, the request cannot connect and the button shows "Error".
        // The @After stop runs on the already stopped backend.
        b.stop();
        submit(redeem, "Error");
        // A RedeemFragment costing 5000 coins, more than the wallet holds, must disable its button
        // as soon as it is created.
        Fragment costly = new RedeemFragment();
        costly.setArguments(new Bundle());
        costly.getArguments().putInt("coins", 5000);
        m.loadFragment(costly, "FragMyRewardsOffer");
        Await.until(() -> costly.getView() != null);
        assertTrue(!costly.getView().findViewById(R.id.btnRedeem).isEnabled());
        assertEquals("Not enough coins", text(costly.getView(), R.id.btnRedeem));
    }

    @Test
    public void anEmptyListShowsTheNoGiftsTextAndStopsTheSpinner() throws Exception {
        ActivityMain m = Session.signIn("fay@y.com", "secret1");
        country("fr");
        // The stand-in answers status 0 to a country with no rewards; a route under "/ok" answers status 1.
        b.route("GET", "/ok/easyearn/api/v1/user/list/rewards/FR", r -> Backend.obj("error", false, "status", 1, "rewards", new ArrayList<>()));
        // Each origin is tried once. Under "/ok" the route above answers status 1, and at the
        // plain origin the answer is status 0. Both must show the empty text and hide the spinner.
        for (String origin : new String[]{b.origin(), b.origin() + "/ok"}) {
            AppUtils.API_URL = origin;
            View screen = Session.openFromMenu(m, R.id.menu_rewards, RewardsFragment.class).getView();
            Await.until(() -> screen.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
            assertEquals("No rewards available", text(screen, R.id.errorView));
            assertEquals(View.GONE, screen.findViewById(R.id.progress_view).getVisibility());
        }
    }

    @Test
    public void aRedemptionFailingAfterTheUserLeftIsReported() throws Exception {
        ActivityMain m = signIn(b, "lea@y.com", 600);
        View redeem = redeem(m, rewards(m, 3), 0);
        type(redeem, R.id.edit_txt_email, "lea@pay.com");
        // The socket on a free port accepts the connection but never answers. Closing it only
        // after the user has gone back makes the redemption fail with no redeem screen left.
        try (ServerSocket server = new ServerSocket(0)) {
            AppUtils.API_URL = "http://localhost:" + server.getLocalPort();
            redeem.findViewById(R.id.btnRedeem).performClick();
            back(m);
            // accept waits until the app's request has connected, then closes it.
            server.accept().close();
        }
        // The failure is reported as an analytics event logged under the FirebaseAnalytics tag,
        // carrying ERROR_REDEEM.
        Await.until(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("ERROR_REDEEM")));
        // The sleep and idle let the callbacks that come late post and run within this test.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }
}
