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
import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** The Surveys screen, reached from Earn's tile: the Kiip moment, market research and the survey wall. */
@RunWith(RobolectricTestRunner.class)
public class SurveysFragmentTest {

    /** Signs the user in and opens the Surveys screen from Earn's tile, as a user does. */
    private static ActivityMain openSurveys(String email) throws Exception {
        ActivityMain m = Session.signIn(email, "secret1");
        m.findViewById(R.id.layout_survey).performClick();
        Await.until(() -> m.findViewById(R.id.layout_kiip) != null);
        return m;
    }

    private static void saveKiipMoment(ActivityMain m) {
        m.findViewById(R.id.layout_kiip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCheckin).performClick();
    }

    @Test
    public void kiipMomentIsCredited() throws Exception {
        Backend b = Session.backend();
        AppApi.User user = new AppApi.User();
        user.id = 1;
        user.walletId = "W777";
        user.email = "kiip@y.com";
        user.password = "secret1";
        user.firstName = "Kay";
        user.lastName = "Ip";
        user.country = "US";
        user.pic = "";
        user.sex = "female";
        user.birth = "05 Mar 2001";
        user.points = 10;
        b.app.users.put(user.email, user);
        ActivityMain m = openSurveys(user.email);

        saveKiipMoment(m);
        Await.until(() -> b.app.coins.size() == 1);
        assertEquals("Kiip", b.app.coins.get(0).get("sdk_name"));
        assertEquals(11, user.points);
        b.stop();
    }

    @Test
    public void withoutGenderTheProfileIsAskedFor() throws Exception {
        Backend b = Session.backend();
        ActivityMain m = openSurveys("nogender@y.com");
        saveKiipMoment(m);
        ShadowLooper.idleMainLooper();
        assertEquals("Complete Your Profile and Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EditProfileFragment);
        assertTrue(b.app.coins.isEmpty());
        b.stop();
    }

    @Test
    public void marketResearchAndSurveyWallOpenTheirPages() throws Exception {
        Backend b = Session.backend();
        ActivityMain m = openSurveys("walls@y.com");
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
        b.stop();
    }
}
