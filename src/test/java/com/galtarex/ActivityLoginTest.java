/*
 * Robolectric tests that start the login screen through StartScreen, press its buttons, answer the
 * sign-in activities it starts and work the terms dialog. They then check preferences, the records
 * in b.app.users, toasts and the next started activity. Steps that finish later are waited for
 * with Await.until before anything is asserted.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ralsavia.PreferenceUtil;
import com.weltaren.Await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppApi;

/** Sign-in from the login screen: by e-mail, Facebook and Google, the terms dialog, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest extends Session.WithBackend {

    /**
     * A Facebook sign-in result whose account JSON rides in the "facebook.account" extra.
     */
    private static final Intent CY = new Intent().putExtra("facebook.account",
            "{\"id\":\"77\",\"first_name\":\"Cy\",\"last_name\":\"Dee\",\"email\":\"cy@example.com\"}");

    @After
    public void clearGoogleAccount() {
        // The Google test sets this property; clearing it after each test keeps its account out of
        // the tests that follow.
        System.clearProperty("google.account");
    }

    /** Registers the user on the sign-up form that the login screen opens, and hands its result back. */
    private static void registerByEmail(Activity login, String email, String password) throws Exception {
        ActivityRegister form = ActivityRegisterTest.openForm(login);
        ActivityRegisterTest.submit(form, "Ann", "Lee", email, password);
        Await.until(form::isFinishing);
        ActivityRegisterTest.returnResult(login, form);
    }

    /** Taps a sign-in button and answers the sign-in screen that it starts with the given result. */
    static void answer(Activity login, int button, Intent result) {
        login.findViewById(button).performClick();
        // Hands result back as if the screen the click started had ended with RESULT_OK;
        // getNextStartedActivity also removes that screen from the queue.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    static void awaitMain(Activity login) throws Exception {
        // peek leaves the activity queued, so the next line can take it and check its class.
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * The first sign-in must pass the terms dialog, and the agreement is stored. The second, on a
     * new login screen, reaches the main screen with no dialog tap and gets the next wallet id.
     */
    @Test
    public void emailSignInAgreesToTermsOnce() throws Exception {
        Activity login = StartScreen.launch();
        registerByEmail(login, "ann@example.com", "secret1");
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        tap(ShadowDialog.getLatestDialog(), R.id.btnOk);
        awaitMain(login);
        assertTrue(PreferenceUtil.getBoolean(login, "termsagreed", false));
        assertEquals("W10001", PreferenceUtil.getString(login, "walletid", ""));

        Activity again = StartScreen.launch();
        registerByEmail(again, "bob@example.com", "secret2");
        awaitMain(again);
        // The login screen finishes itself once it has started the main screen.
        assertTrue(again.isFinishing());
        assertEquals("W10002", PreferenceUtil.getString(again, "walletid", ""));
    }

    /**
     * With the terms agreed in advance, a user record is created from the Facebook data, and the
     * account's id, first name and wallet id are stored in preferences.
     */
    @Test
    public void facebookAccountIsRegisteredAndSignedIn() throws Exception {
        Activity login = StartScreen.launch();
        PreferenceUtil.setBoolean(login, "termsagreed", true);
        answer(login, R.id.fb_login, CY);
        awaitMain(login);
        assertEquals("77", PreferenceUtil.getString(login, "fbid", ""));
        assertEquals("Dee", b.app.users.get("cy@example.com").lastName);
        assertEquals("Cy", PreferenceUtil.getString(login, "first_name", ""));
        assertEquals("W10001", PreferenceUtil.getString(login, "walletid", ""));
    }

    @Test
    public void googleAccountIsRegisteredAndSignedIn() throws Exception {
        // The Google account comes from this system property, not from a result intent, so answer
        // passes null.
        System.setProperty("google.account",
                "{\"id\":\"g5\",\"displayName\":\"Di Eve\",\"email\":\"di@example.com\",\"photoUrl\":\"http://p.example/a?sz=50\"}");
        Activity login = StartScreen.launch();
        PreferenceUtil.setBoolean(login, "termsagreed", true);
        answer(login, R.id.gplus_login, null);
        awaitMain(login);
        assertEquals("Eve", PreferenceUtil.getString(login, "gplname", ""));
        // The stored photo URL is expected to ask for size 400 where the account gave 50.
        assertEquals("http://p.example/a?sz=400", b.app.users.get("di@example.com").pic);
        assertEquals(AppApi.START_POINTS, PreferenceUtil.getInt(login, "walletpoin", 0));
    }

    /**
     * In order: canceled sign-ins, the terms link, declining the terms, a suspended account and a
     * changed password.
     */
    @Test
    public void refusals() throws Exception {
        Activity login = StartScreen.launch();
        answer(login, R.id.fb_login, null);
        answer(login, R.id.gplus_login, null);
        // Two canceled sign-ins leave the progress view hidden and start nothing.
        assertEquals(View.GONE, login.findViewById(R.id.progress_view).getVisibility());
        assertNull(shadowOf(login).peekNextStartedActivity());

        login.findViewById(R.id.terms).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertTrue(terms.getDataString().endsWith("/terms.html"));

        answer(login, R.id.fb_login, CY);
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        // Cancel closes the login screen without storing agreement or starting anything.
        tap(ShadowDialog.getLatestDialog(), R.id.btnCancel);
        assertTrue(login.isFinishing());
        assertFalse(PreferenceUtil.getBoolean(login, "termsagreed", false));
        assertNull(shadowOf(login).peekNextStartedActivity());

        b.app.users.get("cy@example.com").isActive = "N";
        answer(StartScreen.launch(), R.id.fb_login, CY);
        Await.until(() -> "Your account is suspended.".equals(ShadowToast.getTextOfLatestToast()));

        // Each of the last two cases runs on a fresh login screen; the final check confirms that
        // no second user was created.
        b.app.users.get("cy@example.com").password = "changed1";
        answer(StartScreen.launch(), R.id.fb_login, CY);
        Await.until(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, b.app.users.size());
    }
}
