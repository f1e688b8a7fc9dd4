/*
 * Tests the referrals screen. It first shows its empty text. After three friends register and use
 * ann's wallet code, a refresh lists them. Once their links to ann are cleared, the list empties
 * again. The friends are set up through the backend as other clients, so the screen sees them only
 * through onRefresh.
 */
package com.galtarex;

import static com.galtarex.RewardsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.weltaren.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Referrals, from the options menu after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ReferralsTest extends Session.WithBackend {

    @Test
    public void listsTheFriendsWhoUsedTheCode() throws Exception {
        ActivityMain m = Session.signIn("ann@y.com", "secret1");
        ReferralsFragment referrals = openRecreated(m, R.id.menu_referrals, ReferralsFragment.class);
        View screen = referrals.getView();
        Await.until(() -> screen.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals("No referrals yet", text(screen, R.id.errorView));
        // Each row holds an e-mail, a first name and a picture URL. Bo has no picture, Cy has an
        // icon served by the backend itself, and Dee has no first name.
        String[][] friends = {{"bo@y.com", "Bo", ""}, {"cy@y.com", "Cy", b.origin() + "/easyearn/icons/ic_loading.png"},
                {"dee@y.com", "", ""}};
        for (String[] f : friends) {
            post(b, "/v1/register", "email", f[0], "password", "pw", "first_name", f[1], "last_name", "Lee", "pic", f[2]);
            // The friend's wallet id goes in the path and ann's wallet id goes in ucode, which
            // makes ann the one who invited them.
            post(b, "/easyearn/api/v1/user/invite/" + b.app.users.get(f[0]).walletId, "ucode", b.app.users.get("ann@y.com").walletId);
        }
        referrals.onRefresh();
        ListView list = screen.findViewById(R.id.dynamic_listview);
        Await.until(() -> list.getChildCount() == 3);
        // The friends registered during this test, so their registration date is today, in the
        // screen's day pattern.
        String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        assertEquals("Bo Lee", text(list.getChildAt(0), R.id.ref_name));
        assertEquals("B", text(list.getChildAt(0), R.id.short_title));
        assertEquals(today, text(list.getChildAt(0), R.id.ref_regdate));
        assertEquals("Cy Lee", text(list.getChildAt(1), R.id.ref_name));
        // An empty first name still joins to the last name with a space, giving " Lee". With no
        // first letter, the short title stays empty.
        assertEquals(" Lee", text(list.getChildAt(2), R.id.ref_name));
        assertEquals("", text(list.getChildAt(2), R.id.short_title));
        ImageView pic = list.getChildAt(1).findViewById(R.id.ref_pic);
        // Picasso hands results on after a delay of the paused clock.
        Await.until(() -> {
            // Each pass advances the paused clock by 250 ms and runs what became due, until
            // Picasso has set Cy's picture.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return pic.getDrawable() != null;
        });
        ViewGroup frame = (ViewGroup) pic.getParent();
        // The picture comes after the letter in its frame, so it is drawn over the letter once it
        // has loaded.
        assertTrue(frame.indexOfChild(pic) > frame.indexOfChild(frame.findViewById(R.id.short_title)));
        // Pulled again while the list shows, with nothing left: the list view follows its emptied adapter.
        for (String[] f : friends) b.app.users.get(f[0]).parentId = 0;
        referrals.onRefresh();
        Await.until(() -> list.getChildCount() == 0);
    }
}
