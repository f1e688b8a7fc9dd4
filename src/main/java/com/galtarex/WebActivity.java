/*
 * Shows the page whose URI comes in as the launching intent's data in a WebView, with a toolbar
 * and a progress dialog during loads. onCreate checks connectivity first. When online, it
 * configures the WebView, starts the load, and installs a client that hands plain-http links to
 * other apps and drives showProgress from page start and finish. When offline, it shows a dialog
 * whose button closes the activity. The toolbar home button and the back key both step back
 * through WebView history and finish only when none is left.
 */
package com.galtarex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.view.ProgressWebView;

public class WebActivity extends AppCompatActivity {
    protected ProgressWebView webView;
    private Toolbar toolbar;
    private TextView titleView;
    ConnectivityManager connectivityManager;
    private ProgressDialog progressDialog;
    /**
     * This field and connectivityManager are refreshed on every isNetworkAvailable call.
     */
    NetworkInfo networkInfo;

    /**
     * Initialize the activity.
     *
     * @see Activity#onCreate(Bundle).
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor needs API 21. The bar draws the color only with system-bar backgrounds
        // enabled and translucent status cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#2196f3"));
        }
        setContentView(R.layout.webview_layout);
        initToolbar();
        webView = (ProgressWebView) findViewById(R.id.baseweb_webview);
        // WebView settings and the load are applied only when a connected network exists.
        if (this.isNetworkAvailable()) {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.requestFocus(View.FOCUS_DOWN);
            // Requires the launching intent to carry a URI in its data.
            Uri uri = getIntent().getData();
            webView.loadUrl(uri.toString());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean handled = false;
                    if (url != null && (url.startsWith("http://"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        handled = true;
                    }
                    return handled;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Each finished page dismisses the dialog opened by onPageStarted.
                    showProgress(false);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showProgress(true);
                }


            });
        } else {
            // Any failure while building or showing the dialog is swallowed, leaving the activity
            // open with nothing loaded.
            try {
                AlertDialog dialog = new AlertDialog.Builder(WebActivity.this).create();
                dialog.setTitle(this.getResources().getString(R.string.tag_info));
                dialog.setMessage(this.getResources().getString(R.string.tag_check_connection));
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.getResources().getString(R.string.text_ok).toUpperCase(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The only way out of the offline state is closing the activity.
                        finish();
                    }
                });
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarInner);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleView = (TextView) toolbar.findViewById(R.id.mtitle);
        // The title is this fixed literal, not the loaded page's title.
        titleView.setText("AdgateMedia");
    }

    private void showProgress(boolean show) {
        if (show) {
            // Any existing dialog is dismissed before a new one is made, so repeated page starts
            // (for example redirects) leave one dialog.
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, null,
                    null);
            progressDialog.setContentView(new ProgressBar(this));
            // The user can dismiss it by back or an outside touch; loading continues regardless.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
        } else {
            progressDialog.dismiss();
        }
    }

    private boolean isNetworkAvailable() {
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo yields null with no active network, which counts as unavailable.
        // Otherwise the network must be both connected and available.
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.isAvailable();
        } else return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar up behaves like back: it goes back through WebView history before closing.
        if (item.getItemId() == android.R.id.home) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Closes only when the WebView has no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
