/*
 * Tests claiming a friend's invite code on the screen opened from Earn, using users the test
 * creates on the backend with given values. claim resets the toast and the field error, submits a
 * code and waits for the first answer: a field error, a toast or the claimed card. The tests cover
 * a successful claim that links the parent and pays both sides, the coin, format and credit checks
 * made before a claim, the server's refusals, connection failures, and a credit check that answers
 * after the user has left.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pelnofen.OffersActivity;
import com.weltaren.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppApi;

/** Enter code, opened from Earn's tile: a friend's code claimed, the checks before it and each refusal. */
@RunWith(RobolectricTestRunner.class)
public class EnterCodeFragmentTest extends Session.WithBackend {

    /** Enters the code, taps claim and returns the toast or the field's error that answers it. */
    static String claim(EnterCodeFragment f, String code) throws Exception {
        // Resetting both first means the answer returned belongs to this claim, not an earlier
        // one.
        ShadowToast.reset();
        f.inviteCodeInput.setError(null);
        f.inviteCodeInput.setText(code);
        f.claimButton.performClick();
        Await.until(() -> f.inviteCodeInput.getError() != null || ShadowToast.getLatestToast() != null
                || f.notAvailableCard.getVisibility() == View.VISIBLE);
        // When a field error is present it is returned in preference to any toast.
        return f.inviteCodeInput.getError() != null ? f.inviteCodeInput.getError().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void claimsAFriendsCode() throws Exception {
        AppApi.User friend = Session.user(b, "friend@y.com", 100, 0);
        AppApi.User me = Session.user(b, "code@y.com", 300, 250);
        EnterCodeFragment f = Session.openFromEarn(Session.signIn("code@y.com", "secret1"), R.id.layout_code, "InputInvitationCodeFragment");
        assertEquals(View.VISIBLE, f.availableCard.getVisibility());
        claim(f, friend.walletId);
        assertEquals(View.VISIBLE, f.notAvailableCard.getVisibility());
        assertEquals("Invite bonus claimed", f.claimedText.getText().toString());
        // The claim sets the parent to the friend whose code was used and pays each side 50: 300
        // becomes 350 and 100 becomes 150.
        assertEquals(friend.id, me.parentId);
        assertEquals(350, me.points);
        assertEquals(150, friend.points);
    }

    @Test
    public void codeIsCheckedBeforeTheClaim() throws Exception {
        AppApi.User friend = Session.user(b, "friend@y.com", 100, 0);
        AppApi.User me = Session.user(b, "poor@y.com", 150, 50);
        EnterCodeFragment f = Session.openFromEarn(Session.signIn("poor@y.com", "secret1"), R.id.layout_code, "InputInvitationCodeFragment");
        // With 150 points the claim is refused for coins even though the code is a real user's.
        assertEquals("You don't have enough coins yet.", claim(f, friend.walletId));

        // Raising the points and signing in again gives a fresh screen that passes the coin check.
        me.points = 300;
        ActivityMain m = Session.signIn("poor@y.com", "secret1");
        EnterCodeFragment g = Session.openFromEarn(m, R.id.layout_code, "InputInvitationCodeFragment");
        // An empty code gets the field's own message, while both codes that don't match a user get
        // "Invalid code".
        assertEquals("Enter a code", claim(g, ""));
        assertEquals("Invalid code", claim(g, "W10"));
        assertEquals("Invalid code", claim(g, "W10000000"));
        g.inviteCodeInput.setText(friend.walletId);
        g.claimButton.performClick();
        // A real code with too few credits opens a dialog, and the dialog's text names how many
        // credits are still missing.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Earn 150 more credits from offers to enter a code.",
                ((TextView) dialog.findViewById(R.id.premium_short)).getText().toString());
        dialog.findViewById(R.id.proceed).performClick();
        // Proceed leads to the offers activity, and parentId stays 0 because nothing was claimed.
        assertEquals(OffersActivity.class.getName(), Shadows.shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, me.parentId);
    }

    @Test
    public void eachRefusalIsShown() throws Exception {
        AppApi.User other = Session.user(b, "other@y.com", 100, 0);
        AppApi.User me = Session.user(b, "refused@y.com", 300, 250);
        AppApi.User referral = Session.user(b, "referral@y.com", 100, 0);
        // referral's parent is me, so me may not claim referral's code.
        referral.parentId = me.id;
        EnterCodeFragment f = Session.openFromEarn(Session.signIn("refused@y.com", "secret1"), R.id.layout_code, "InputInvitationCodeFragment");
        assertEquals("You can't use your own code.", claim(f, me.walletId));
        assertEquals("You can't use the code of a friend you invited.", claim(f, referral.walletId));
        assertEquals("Invalid code", claim(f, "W99999"));
        // After these refusals the claim card is still offered.
        assertEquals(View.VISIBLE, f.availableCard.getVisibility());

        // With a parent already set, the claim ends on the claimed card without paying anything
        // (points stay 300), and a reopened screen hides the claim button.
        me.parentId = other.id;
        claim(f, other.walletId);
        assertEquals(View.VISIBLE, f.notAvailableCard.getVisibility());
        assertEquals(300, me.points);
        EnterCodeFragment again = Session.openFromEarn(Session.signIn("refused@y.com", "secret1"), R.id.layout_code, "InputInvitationCodeFragment");
        assertEquals(View.VISIBLE, again.notAvailableCard.getVisibility());
        assertEquals(View.GONE, again.claimButton.getVisibility());
    }

    @Test
    public void aFailedCheckOrClaimIsShown() throws Exception {
        AppApi.User friend = Session.user(b, "friend@y.com", 100, 0);
        Session.user(b, "down@y.com", 300, 250);
        EnterCodeFragment f = Session.openFromEarn(Session.signIn("down@y.com", "secret1"), R.id.layout_code, "InputInvitationCodeFragment");
        // With the backend stopped, the check before the claim fails with Connection Error; the
        // ClaimCodeTask is then run directly so that the claim request itself also meets the
        // stopped backend.
        b.stop();
        assertEquals("Connection Error", claim(f, friend.walletId));
        ShadowToast.reset();
        f.new ClaimCodeTask(friend.walletId).execute();
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCreditCheckMayAnswerAfterTheUserLeft() throws Exception {
        AppApi.User friend = Session.user(b, "friend@y.com", 100, 0);
        Session.user(b, "gone@y.com", 300, 50);
        ActivityMain m = Session.signIn("gone@y.com", "secret1");
        EnterCodeFragment f = Session.openFromEarn(m, R.id.layout_code, "InputInvitationCodeFragment");
        f.inviteCodeInput.setText(friend.walletId);
        // Holding the lock until the back press has run means the credit check answers only after
        // the user has left, and its dialog must still lead to the offers activity.
        synchronized (b) { // holds the backend's answers
            f.claimButton.performClick();
            RewardsTest.back(m);
        }
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
        assertEquals(OffersActivity.class.getName(), Shadows.shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }
}
