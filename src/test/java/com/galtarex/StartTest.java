/*
 * Checks the first screen by reusing StartScreen.launch. It then reads each sign-in control's text
 * through label, which also fails the test when a control is not shown.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher activity opens the login screen with its sign-in buttons and the terms link. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        Activity activity = StartScreen.launch();
        assertEquals(ActivityLogin.class, activity.getClass());
        assertEquals("Sign in with Google", label(activity, R.id.gplus_login));
        assertEquals("Sign in with Facebook", label(activity, R.id.fb_login));
        assertEquals("Sign up with e-mail", label(activity, R.id.email_login));
        // The terms link is checked only for containing the word, because its text holds more than
        // that.
        assertTrue(label(activity, R.id.terms).contains("Terms"));
    }

    /** The text that a shown button or link carries. */
    private static String label(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        // A TextView gives its own text. For any other view, the first child of the group is read,
        // so that child must be a TextView or the cast throws.
        return (view instanceof TextView ? (TextView) view : (TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
    }
}
