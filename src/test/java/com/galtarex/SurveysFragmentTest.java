/*
 * Exercises the surveys screen, opened from the Earn tile against the backend, by watching the
 * backend's coin records and the user's points. saveKiipMoment taps the tile and then the dialog's
 * check-in button. The tests wait with Await.until because the post completes off the test thread,
 * and they compare the size of b.app.coins to count posts. The first test also stops the backend
 * partway and calls the fragment's saveKiipMoment directly after leaving the screen, so it keeps
 * the fragment returned by openFromEarn.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weltaren.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.AppApi;

import static org.robolectric.Shadows.shadowOf;

/** The Surveys screen, reached from Earn's tile: the Kiip moment, market research and the survey wall. */
@RunWith(RobolectricTestRunner.class)
public class SurveysFragmentTest extends Session.WithBackend {

    /**
     * The latest dialog is taken, so the tile click must have opened it first.
     */
    private static void saveKiipMoment(ActivityMain m) {
        m.findViewById(R.id.layout_kiip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCheckin).performClick();
    }

    @Test
    public void kiipMomentIsCredited() throws Exception {
        // The user starts with 10 points, so one credited moment gives the asserted 11. The
        // profile fields below are filled in so the profile check lets the moment through.
        AppApi.User user = Session.user(b, "kiip@y.com", 10, 0);
        user.firstName = "Kay";
        user.lastName = "Ip";
        user.country = "US";
        user.sex = "female";
        user.birth = "05 Mar 2001";
        ActivityMain m = Session.signIn(user.email, "secret1");
        SurveysFragment surveys = Session.openFromEarn(m, R.id.layout_survey, "FragSurbey");

        saveKiipMoment(m);
        // Exactly one coin record means exactly one moment was posted, and its sdk_name identifies
        // the source.
        Await.until(() -> b.app.coins.size() == 1);
        assertEquals("Kiip", b.app.coins.get(0).get("sdk_name"));
        assertEquals(11, user.points);

        // The server is down: the coins can't be posted and the user is told.
        b.stop();
        saveKiipMoment(m);
        // The test polls for the toast because the failure is reported only after the request
        // errors.
        Await.until(() -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));

        // The moment is saved once the user has gone back from the screen: nothing is shown.
        m.onBackPressed();
        // Called directly on the kept fragment after its view is gone. It must return without
        // throwing, and the count stays at the one record posted before the server stopped.
        surveys.saveKiipMoment();
        assertEquals(1, b.app.coins.size());
    }

    @Test
    public void withoutGenderTheProfileIsAskedFor() throws Exception {
        // This user has no sex set, so the moment is refused and no coin is posted.
        ActivityMain m = Session.signIn("nogender@y.com", "secret1");
        Session.openFromEarn(m, R.id.layout_survey, "FragSurbey");
        saveKiipMoment(m);
        // Idling runs the queued fragment transaction, so the content frame holds the profile
        // editor when it is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("Complete Your Profile and Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EditProfileFragment);
        assertTrue(b.app.coins.isEmpty());
    }

    @Test
    public void marketResearchAndSurveyWallOpenTheirPages() throws Exception {
        ActivityMain m = Session.signIn("walls@y.com", "secret1");
        Session.openFromEarn(m, R.id.layout_survey, "FragSurbey");
        // Both offer pages must carry this wallet id from the backend, one as subId and the other
        // as userId.
        String wallet = b.app.users.get("walls@y.com").walletId;

        m.findViewById(R.id.layout_ams).performClick();
        Intent research = shadowOf(m).getNextStartedActivity();
        assertEquals("YOUR_ADSCEND_SURVEY_ID", research.getData().getQueryParameter("surveyId"));
        assertEquals(wallet, research.getData().getQueryParameter("subId"));

        // No Custom Tabs provider here: the browser fallback opens the wall.
        m.findViewById(R.id.layout_wannasurvey).performClick();
        Intent wall = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wall.getAction());
        assertEquals("wall.wannads.com", wall.getData().getHost());
        assertEquals(wallet, wall.getData().getQueryParameter("userId"));
    }
}
