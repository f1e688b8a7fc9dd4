/*
 * Tests the rewards history screen. Four redemptions are posted through the backend, and each
 * one's status and time are then rewritten. After a refresh, the test checks each row and the
 * detail dialog that tapping the row opens. Declined, pending, overdue pending and approved each
 * show different status and due texts. Last, the list empties when the backend has none.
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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** Rewards history, from the options menu after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardsHistoryTest extends Session.WithBackend {

    @Test
    public void listsRedemptionsAndTellsDeclinedPendingAndApproved() throws Exception {
        ActivityMain m = Session.signIn("ann@y.com", "secret1");
        b.app.users.get("ann@y.com").points = 5000;
        RewardsHistoryFragment history = openRecreated(m, R.id.menu_rewards_history, RewardsHistoryFragment.class);
        View screen = history.getView();
        Await.until(() -> screen.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals("No rewards redeemed yet", text(screen, R.id.errorView));
        // Each pair is the is_active value to store (D, N or Y) and a creation time. A null time
        // keeps the one the backend gave, which is now.
        String[][] kept = {{"D", "2024-03-01 12:00:00"}, {"N", null}, {"N", "2024-03-01 12:00:00"},
                {"Y", "2024-03-01 12:00:00"}};
        for (String[] k : kept) {
            post(b, "/easyearn/api/v1/user/" + b.app.users.get("ann@y.com").id + "/newredemption", "offer_id", "1",
                    "description", "Amazon Gift Card $5");
            // The newest redemption is the last in the backend's list, so the fields just posted
            // are overwritten here.
            Map<String, Object> redemption = b.app.redemptions.get(b.app.redemptions.size() - 1);
            redemption.put("is_active", k[0]);
            if (k[1] != null) redemption.put("created", k[1]);
        }
        history.onRefresh();
        ListView list = screen.findViewById(R.id.dynamic_listview);
        Await.until(() -> list.getChildCount() == 4);
        assertEquals("A", text(list.getChildAt(0), R.id.round_title));
        assertEquals("Amazon Gift Card $5", text(list.getChildAt(0), R.id.title));
        assertEquals("01 Mar 2024", text(list.getChildAt(0), R.id.created_at));
        // A pending redemption made now is due three days later: 3 × 86 400 000 ms.
        String inThreeDays = new SimpleDateFormat("dd MMM yyyy").format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        // For the fixed time, 01 Mar 2024 plus three days gives 04 Mar 2024. A pending one past
        // that date says it will be sent soon, and an approved one shows that date as its approval
        // date.
        String[][] shown = {{"Declined", "This redemption was declined."}, {"Pending", "Expected by " + inThreeDays},
                {"Pending", "It was due on 04 Mar 2024 and will be sent soon."}, {"Approved", "Approved on 04 Mar 2024"}};
        for (int i = 0; i < 4; i++) {
            // Row i is clicked with position and id i, and each click opens a new dialog that is
            // read as the latest one.
            list.performItemClick(list.getChildAt(i), i, i);
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("Amazon Gift Card $5", text(dialog, R.id.title));
            assertEquals(shown[i][0], text(dialog, R.id.reward_status));
            assertEquals(shown[i][1], text(dialog, R.id.reward_due));
        }
        // Pulled again while the list shows, with nothing left: the list view follows its emptied adapter.
        b.app.redemptions.clear();
        history.onRefresh();
        Await.until(() -> list.getChildCount() == 0);
    }
}
