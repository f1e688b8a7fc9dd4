/*
 * Tests that the offers history screen first shows its empty text, then lists a coin credit after
 * a pull to refresh, then empties again. The credit is posted to the backend as another client
 * through RewardsTest.post, so the screen only learns of it through onRefresh. The credit's time
 * is overwritten afterwards so the shown date can be predicted.
 */
package com.galtarex;

import static com.galtarex.RewardsTest.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.weltaren.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** Offers history, from the options menu after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class OffersHistoryTest extends Session.WithBackend {

    @Test
    public void listsCreditedOffersAfterPullToRefresh() throws Exception {
        ActivityMain m = Session.signIn("ann@y.com", "secret1");
        OffersHistoryFragment history = openRecreated(m, R.id.menu_offers_history, OffersHistoryFragment.class);
        View screen = history.getView();
        Await.until(() -> screen.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals("No offers completed yet", text(screen, R.id.errorView));
        post(b, "/easyearn/api/v1/user/coins/" + b.app.users.get("ann@y.com").walletId,
                "type", "1", "advert", "Fyber", "amount", "40");
        // The time is fixed after the post so the expected row date does not depend on when the
        // test runs.
        b.app.coins.get(0).put("created", "2024-03-01 12:00:00");
        history.onRefresh();
        ListView list = screen.findViewById(R.id.dynamic_listview);
        Await.until(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The expected text reads the stored time as UTC and formats it in the default zone. In a
        // UTC+1 zone, for example, this gives "01 Mar 2024 13:00:00".
        String local = new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(utc.parse("2024-03-01 12:00:00"));
        assertEquals("Fyber", text(row, R.id.sdk_name));
        // The round title is the first letter of the SDK name, so "Fyber" gives "F".
        assertEquals("F", text(row, R.id.round_title));
        assertEquals("40", text(row, R.id.credits));
        assertEquals(local, text(row, R.id.created_at));
        // Pulled again while the list shows, with nothing left: the list view follows its emptied adapter.
        b.app.coins.clear();
        // An empty backend list must also clear rows that are already shown, not only leave the
        // empty text for a fresh screen.
        history.onRefresh();
        Await.until(() -> list.getChildCount() == 0);
    }
}
