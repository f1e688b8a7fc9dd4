/*
 * Loads the launching intent's data URL in a WebView and watches every navigation. A market: link
 * is not loaded: the current time is stored as "last_dl_reservation" in the default shared
 * preferences, and the link goes to the system as a VIEW intent.
 */
package com.selnetia.publishersdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the offer wall page. Picking an offer on it records the download reservation that
 * InstallReceiver checks, then opens the offer's store page.
 */
public class OfferwallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other URL returns false, so the WebView loads it itself.
                if(!url.startsWith("market:"))
                    return false;
                PreferenceManager.getDefaultSharedPreferences(OfferwallActivity.this).edit()
                        .putLong("last_dl_reservation", System.currentTimeMillis()).apply();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // true keeps the WebView from trying to load the market: URL.
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }
}
