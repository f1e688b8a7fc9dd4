/*
 * Exercises e-mail registration end to end against the test backend. openForm taps the login
 * screen's e-mail button and builds the sign-up activity from the intent it started, submit fills
 * the four fields and taps Register, and returnResult delivers the form's result code back to the
 * login screen. The first test checks that registering after an earlier Google sign-in leaves the
 * new account signed in. The second checks that each bad field is refused before any request, and
 * that a repeated e-mail is refused by the server without changing the stored user.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralsavia.PreferenceUtil;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weltaren.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AppApi;

/** E-mail registration: the login screen's e-mail button, the sign-up form, and the sign-in that follows it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterTest extends Session.WithBackend {

    /** Taps the login screen's e-mail button and opens the sign-up form that it starts. */
    static ActivityRegister openForm(Activity login) {
        // Robolectric only records the started intent, so the form is built from that same intent
        // and keeps whatever the login screen put in it.
        login.findViewById(R.id.email_login).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityRegister.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityRegister.class, intent).setup().get();
    }

    /** Fills the form and taps Register. */
    static void submit(ActivityRegister form, String first, String last, String email, String password) {
        ((MaterialEditText) form.findViewById(R.id.text_fn)).setText(first);
        ((MaterialEditText) form.findViewById(R.id.text_ln)).setText(last);
        ((MaterialEditText) form.findViewById(R.id.text_email)).setText(email);
        ((MaterialEditText) form.findViewById(R.id.text_password)).setText(password);
        form.findViewById(R.id.button_register).performClick();
    }

    /** Hands the closed form's result back to the login screen, as the system does. */
    static void returnResult(Activity login, ActivityRegister form) {
        // form.getIntent() serves as the request intent so the login screen gets the result for
        // the request that started the form; the result data is null, so the result code alone
        // carries the outcome.
        shadowOf(login).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
    }

    /** Registers after an earlier Google sign-in: the account just registered is the one signed in. */
    @Test
    public void registersAndIsSignedIn() throws Exception {
        // Set only for the Google sign-in below and cleared in finally, so later tests start
        // without it even if the sign-in fails.
        System.setProperty("google.account", "{\"id\":\"g5\",\"displayName\":\"Di Eve\",\"email\":\"di@example.com\"}");
        Activity google = StartScreen.launch();
        PreferenceUtil.setBoolean(google, "termsagreed", true);
        try {
            ActivityLoginTest.answer(google, R.id.gplus_login, null);
            ActivityLoginTest.awaitMain(google);
        } finally {
            System.clearProperty("google.account");
        }
        // A second login screen, launched after the Google session, is the one the form reports
        // back to.
        Activity login = StartScreen.launch();
        ActivityRegister form = openForm(login);
        submit(form, "Ann", "Lee", "ann@example.com", "secret1");
        Await.until(form::isFinishing);
        // 4 is the code the form finishes with on success, and returnResult hands it on below.
        assertEquals(4, shadowOf(form).getResultCode());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        AppApi.User user = b.app.users.get("ann@example.com");
        assertEquals("Lee", user.lastName);

        returnResult(login, form);
        ActivityLoginTest.awaitMain(login);
        // Wallet, starting points and first name in preferences now come from the registered
        // account, so the sign-in after registration replaced the earlier Google session's values.
        assertEquals(user.walletId, PreferenceUtil.getString(login, "walletid", ""));
        assertEquals(AppApi.START_POINTS, PreferenceUtil.getInt(login, "walletpoin", 0));
        assertEquals("Ann", PreferenceUtil.getString(login, "first_name", ""));
    }

    @Test
    public void formRefusals() throws Exception {
        Activity login = StartScreen.launch();
        ActivityRegister form = openForm(login);
        // Each row breaks one input: columns 0 to 3 are the form values, column 4 names the field
        // expected to show the error and column 5 is that error. The padded "  abc12  " row shows
        // that the password is trimmed before its length check: 9 characters raw, 5 after
        // trimming, which is under 6.
        String[][] cases = {
                {"", "Lee", "ann@example.com", "secret1", "text_fn", "Enter your first name"},
                {"Ann", "", "ann@example.com", "secret1", "text_ln", "Enter your last name"},
                {"Ann", "Lee", "", "secret1", "text_email", "Enter your e-mail"},
                {"Ann", "Lee", "ann@example", "secret1", "text_email", "Enter a valid e-mail address"},
                {"Ann", "Lee", "ann@example.com", "", "text_password", "Enter Password"},
                {"Ann", "Lee", "ann@example.com", "  abc12  ", "text_password", "Minimum 6 Characters"},
        };
        for (String[] c : cases) {
            // The field is looked up by its id name with getIdentifier, so the table can hold
            // plain strings.
            MaterialEditText field = form.findViewById(form.getResources().getIdentifier(c[4], "id", form.getPackageName()));
            // Clearing the error first means the assertion sees only the error set by this submit,
            // not one left by an earlier row.
            field.setError(null);
            submit(form, c[0], c[1], c[2], c[3]);
            assertEquals(c[5], String.valueOf(field.getError()));
            // progress_view stays GONE because every refusal happens before a request starts.
            assertEquals(View.GONE, form.findViewById(R.id.progress_view).getVisibility());
        }
        // No row reached the server, so no user has been stored yet.
        assertTrue(b.app.users.isEmpty());

        submit(form, "Ann", "Lee", "ann@example.com", "secret1");
        Await.until(form::isFinishing);
        // A fresh form from the same login screen, whose repeated e-mail must be refused by the
        // server rather than by the form.
        ActivityRegister again = openForm(login);
        submit(again, "Ann", "Other", "ann@example.com", "secret2");
        Await.until(() -> "Email Already Registered".equals(ShadowToast.getTextOfLatestToast()));
        // The refused form stays open with no result intent, and the stored last name is still the
        // one from the first registration.
        assertTrue(!again.isFinishing());
        assertEquals("Lee", b.app.users.get("ann@example.com").lastName);
        assertNull(shadowOf(again).getResultIntent());
    }
}
