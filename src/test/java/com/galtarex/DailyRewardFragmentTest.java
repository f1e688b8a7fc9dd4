/*
 * Checks the daily check-in screen opened from Earn's tile. With valid credits, a check-in adds 5
 * points, stores the backend's check-in time as a UTC string in preferences, shows it in local
 * time and counts down to the next check-in, which becomes available again after 24 hours of
 * looper time. Without credits a dialog refuses and leads back to Earn. Within 24 hours of the
 * last check-in, the screen shows the countdown without awarding points.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.ralsavia.PreferenceUtil;
import com.weltaren.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import backend.AppApi;

/** Daily reward, opened from Earn's tile: check-in with its countdown, and the branches without a new check-in. */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardFragmentTest extends Session.WithBackend {

    @Test
    public void checkInShowsTheLocalTimeAndCountsDownToTheNext() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset from UTC makes the local display differ from the stored
        // UTC string, so the two checks below can't both pass by using one zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ActivityMain m = Session.signIn("daily@y.com", "secret1");
            AppApi.User u = b.app.users.get("daily@y.com");
            // validCredits above zero allows the check-in; the second test leaves it unset and is
            // refused.
            u.validCredits = 10;
            DailyRewardFragment f = Session.openFromEarn(m, R.id.layout_daily, "DailyRewardFragment");
            assertEquals(View.VISIBLE, f.availableCard.getVisibility());
            f.checkinButton.performClick();
            Await.until(() -> f.notAvailableCard.getVisibility() == View.VISIBLE);
            // The check-in is worth 5 points on top of the starting balance.
            assertEquals(AppApi.START_POINTS + 5, u.points);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The preference holds the backend's lastCheckin millis formatted in UTC, while the
            // view below formats the same instant in the default zone.
            assertEquals(utc.format(new Date(u.lastCheckin)), PreferenceUtil.getString(m, "last_checkin", ""));
            assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(new Date(u.lastCheckin)),
                    f.lastCheckinView.getText().toString());
            // Just after a check-in the next one is slightly under 24 hours away, so the countdown
            // reads 23 hrs : 59 min plus some seconds.
            assertTrue(f.nextCheckinView.getText().toString().startsWith("23 hrs : 59 min"));
            assertEquals(View.GONE, f.checkinButton.getVisibility());
            // Advancing the looper by 24 hours runs the countdown to its end, which shows the
            // available card and the button again.
            ShadowLooper.idleMainLooper(24, TimeUnit.HOURS);
            assertEquals(View.VISIBLE, f.availableCard.getVisibility());
            assertEquals(View.VISIBLE, f.checkinButton.getVisibility());
        } finally {
            // The default zone is global, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withoutValidCreditsOrWithinADayThereIsNoNewCheckin() throws Exception {
        ActivityMain m = Session.signIn("nodaily@y.com", "secret1");
        AppApi.User u = b.app.users.get("nodaily@y.com");
        DailyRewardFragment f = Session.openFromEarn(m, R.id.layout_daily, "DailyRewardFragment");
        f.checkinButton.performClick();
        // The refusal arrives as a dialog once the request answers, and the button text changes
        // with it.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Bonus not available", f.checkinButton.getText().toString());
        // 0 means no check-in was recorded on the backend.
        assertEquals(0, u.lastCheckin);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Proceed closes the dialog and leaves the daily screen for Earn.
        dialog.findViewById(R.id.proceed).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EarnFragment);

        u.validCredits = 10;
        // A check-in 23 hours ago is inside the 24-hour window: no points are added, and the
        // remaining 24 - 23 = 1 hour shows as 0 hrs : 59 min once a few seconds have passed.
        u.lastCheckin = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23);
        DailyRewardFragment again = Session.openFromEarn(m, R.id.layout_daily, "DailyRewardFragment");
        again.checkinButton.performClick();
        Await.until(() -> again.notAvailableCard.getVisibility() == View.VISIBLE);
        assertEquals(AppApi.START_POINTS, u.points);
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(new Date(u.lastCheckin)),
                again.lastCheckinView.getText().toString());
        assertTrue(again.nextCheckinView.getText().toString().startsWith("0 hrs : 59 min"));
    }
}
