/*
 * Covers the web activity twice: once launched with the intent that Earn's AdGate tile starts, and
 * once launched directly with no active network. The first test builds the activity from the
 * captured intent and drives the page through ShadowWebView. The client's override decides which
 * links go to an outside activity. While the page can go back, the back arrow and the back key
 * both call goBack; otherwise back finishes the activity. The second test clears the network
 * before setup, so a dialog appears instead of a load.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;

/** WebActivity: the wall from Earn's AdGate tile under its toolbar, links, back; the no-network dialog. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsTheWallThenLinksOpenOutsideAndBackGoesBackInThePage() throws Exception {
        // This class doesn't extend Session.WithBackend, so the test starts its own backend and
        // stops it at the end.
        Backend b = Session.backend();
        ActivityMain main = Session.signIn("web@y.com", "secret1");
        main.getSupportFragmentManager().findFragmentByTag("EarnFragment").getView().findViewById(R.id.layout_adgate).performClick();
        Intent wall = shadowOf(main).getNextStartedActivity();
        // The captured intent is built into a real activity here, because a started intent creates
        // none under Robolectric.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, wall).setup().get();
        WebView view = web.findViewById(R.id.baseweb_webview);
        ShadowWebView page = shadowOf(view);
        assertEquals(wall.getDataString(), page.getLastLoadedUrl());
        assertEquals("AdgateMedia", ((TextView) web.findViewById(R.id.mtitle)).getText().toString());

        WebViewClient client = page.getWebViewClient();
        // True means the activity took the link and started a view intent for it. The second link
        // returns false and starts nothing, so it loads in the web view.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://offer.example/1"));
        assertEquals(Uri.parse("http://offer.example/1"), shadowOf(web).getNextStartedActivity().getData());
        assertFalse(client.shouldOverrideUrlLoading(view, "https://wall.example/2"));
        assertNull(shadowOf(web).getNextStartedActivity());

        // The toolbar's back arrow and the back key go back in the page, then close.
        page.setCanGoBack(true);
        // Home is reported as handled. With the back key this makes two goBack calls while the
        // page has history, and the activity stays open.
        assertTrue(web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        web.onBackPressed();
        assertEquals(2, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        page.setCanGoBack(false);
        // With no history left, back finishes the activity.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        b.stop();
    }

    @Test
    public void withoutNetworkTheDialogsButtonCloses() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is the offline state the activity checks at setup.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(context, WebActivity.class).setData(Uri.parse("https://wall.example/"))).setup().get();
        // Nothing is loaded into the web view while offline.
        assertNull(shadowOf((WebView) web.findViewById(R.id.baseweb_webview)).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling lets the button's handler run before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
    }
}
