package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Invite friends, opened from Earn's tile: the invite code shown and copied, and each way to share it. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsFragmentTest extends Session.WithBackend {

    /**
     * The text every plain share carries: the invite code W10001 and the store link. Facebook's
     * share appends its app link to it after a space.
     */
    static final String TEXT = "Earn coins for free! Sign up with my invite code W10001 at "
            + "https://play.google.com/store/apps/details?id=com.galtarex";

    /** Taps the share tile and returns the Intent it started. */
    static Intent tap(ActivityMain m, View screen, int id) {
        // getNextStartedActivity removes the Intent from the shadow's queue. Each call therefore
        // returns only what this tap started, or null if it started nothing.
        screen.findViewById(id).performClick();
        return Shadows.shadowOf(m).getNextStartedActivity();
    }

    @Test
    public void sharesTheInviteCodeToAnInstalledApp() throws Exception {
        ActivityMain m = Session.signIn("invite@y.com", "secret1");
        View v = Session.openFromEarn(m, R.id.layout_invite, "FragInvitedFriends").getView();
        assertEquals("W10001", ((TextView) v.findViewById(R.id.tv_walletid)).getText().toString());
        assertEquals("50 coins", ((TextView) v.findViewById(R.id.text_invite_bonus)).getText().toString());
        // Tapping the top layout copies the invite code, so the clipboard's first item must hold
        // it.
        v.findViewById(R.id.toplayout).performClick();
        ClipboardManager clipboard = (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("W10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Installing these packages into the shadow package manager makes the screen see the apps
        // as present. Each tap then starts an Intent aimed at that package instead of showing a
        // toast.
        for (String app : new String[]{"com.whatsapp", "com.twitter.android", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            Shadows.shadowOf(m.getPackageManager()).installPackage(info);
        }
        Intent whatsapp = tap(m, v, R.id.whatsapp_share);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(TEXT, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.twitter.android", tap(m, v, R.id.twitter_share).getPackage());
        Intent instagram = tap(m, v, R.id.insta_share);
        assertEquals("com.instagram.android", instagram.getPackage());
        // Instagram gets an image stream instead of text. The Uri comes from the invite_image
        // string resource.
        assertEquals("image/*", instagram.getType());
        assertEquals(Uri.parse(m.getString(R.string.invite_image)), instagram.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void appsNotInstalledAreReported() throws Exception {
        ActivityMain m = Session.signIn("noapps@y.com", "secret1");
        View v = Session.openFromEarn(m, R.id.layout_invite, "FragInvitedFriends").getView();
        // Each row pairs a tile's view id, kept as a string, with the app name exactly as the
        // toast begins. Instagram's name is kept with its trailing space.
        String[][] apps = {{"" + R.id.whatsapp_share, "com.whatsapp"}, {"" + R.id.twitter_share, "com.twitter.android"},
                {"" + R.id.insta_share, "Instagram "}};
        for (String[] app : apps) {
            // Nothing is installed in this test, so no activity starts, and the toast names the
            // missing app.
            assertEquals(null, tap(m, v, Integer.parseInt(app[0])));
            assertEquals(app[1] + " is not installed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void chooserFacebookAndGooglePlusCarryTheInvite() throws Exception {
        ActivityMain m = Session.signIn("share@y.com", "secret1");
        View v = Session.openFromEarn(m, R.id.layout_invite, "FragInvitedFriends").getView();
        // The SMS tile wraps an ACTION_SEND in a chooser, and the wrapped Intent carries the text
        // and subject.
        Intent chooser = tap(m, v, R.id.sms_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Galtarex", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // The Facebook invite carries only the app link and the preview image. The share version
        // adds the link to the full text.
        Intent fbInvite = tap(m, v, R.id.fb_invite);
        assertEquals("com.facebook.katana", fbInvite.getPackage());
        assertEquals("https://fb.me/APP_LINK_ID", fbInvite.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(m.getString(R.string.invite_image), fbInvite.getStringExtra("preview_image_url"));
        Intent fbShare = tap(m, v, R.id.fb_share);
        assertEquals("com.facebook.katana", fbShare.getPackage());
        assertEquals(TEXT + " https://fb.me/APP_LINK_ID", fbShare.getStringExtra(Intent.EXTRA_TEXT));

        // The Google+ invite also goes through a chooser, but the share goes straight to the
        // Google+ package.
        Intent gpInvite = tap(m, v, R.id.gp_invite);
        assertEquals(Intent.ACTION_CHOOSER, gpInvite.getAction());
        assertEquals(TEXT, ((Intent) gpInvite.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Intent gpShare = tap(m, v, R.id.gp_share);
        assertEquals("com.google.android.apps.plus", gpShare.getPackage());
        String gpText = gpShare.getStringExtra(Intent.EXTRA_TEXT);
        // The Google+ share text is not matched whole. It only has to hold the code between spaces
        // and end with the store link.
        assertTrue(gpText.contains(" W10001 ") && gpText.endsWith(" https://play.google.com/store/apps/details?id=com.galtarex"));
    }

    @Test
    public void theScreenStillWorksAfterTheActivityIsRecreated() throws Exception {
        // openRecreated opens the screen on a second main screen and then recreates it, so this is
        // the fragment restored from saved state. The code display and the copy tap must still
        // work on it.
        View v = RewardsTest.openRecreated(Session.signIn("turn@y.com", "secret1"), R.id.menu_invite, InviteFriendsFragment.class).getView();
        assertEquals("W10001", ((TextView) v.findViewById(R.id.tv_walletid)).getText().toString());
        v.findViewById(R.id.toplayout).performClick();
        assertEquals("Invite code copied", ShadowToast.getTextOfLatestToast());
    }
}
