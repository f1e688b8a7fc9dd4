package com.weltaren.sourcekit.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaren.ImageCallback;
import com.weltaren.ImageLoader;
import com.weltaren.util.ScreenUtils;

public class VastWebView extends WebView
{
    private ImageButton closeButton;
    private Context context;

    @SuppressLint("ClickableViewAccessibility")
    public VastWebView(Context context)
    {
        super(context);
        this.context = context;

        this.setBackgroundColor(Color.TRANSPARENT);
        configureSettings();
        createCloseButton();
        consumeTouches();
    }

    /* webview behaviors */

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        WebSettings settings = this.getSettings();

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false); // hides scrollbar
    }

    @SuppressLint("ClickableViewAccessibility")
    private void consumeTouches()
    {
        // Returning true means the WebView itself never sees touches, so it cannot scroll or
        // follow links until setClickThroughUrl replaces this listener.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // consume touches
            }
        });
    }

    /** Ignite the VastWebView with the url specified, continuing on to call setPixelSize.
     *  @see #setPixelSize(int, int)
     */
    public void loadUrlSized(String url, int dpWidth, int dpHeight) {
        // The size is set before loading so the page is laid out at the final size.
        setPixelSize(dpWidth, dpHeight);
        loadUrl(url);
    }

    /** Ignite the VastWebView with the html data specified, continuing on to call setPixelSize.
     *  @see #setPixelSize(int, int)
     */
    public void loadHtmlSized(String htmlData, int dpWidth, int dpHeight) {
        setPixelSize(dpWidth, dpHeight);
        // Data that is not base64 is read as URL data, where '#' and '%' have their URL meanings.
        loadData(Base64.encodeToString(htmlData.getBytes(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
    }

    /** Converts the given width and height from dp to px and lays this VastWebView out at the parent's bottom, centered horizontally */
    public void setPixelSize(int width, int height) {
        Resources r = this.getResources();
        // The arguments come in dp and are turned into px here; 320 dp at density 2.0 becomes
        // 640 px, and the cast truncates fractional pixels.
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, r.getDisplayMetrics());
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, r.getDisplayMetrics());
        RelativeLayout.LayoutParams webviewparams = new RelativeLayout.LayoutParams(width, height);
        // These rules only take effect when the parent is a RelativeLayout.
        webviewparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webviewparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.setLayoutParams(webviewparams);
    }

    /* close button handling */

    @SuppressLint("ClickableViewAccessibility")
    private void createCloseButton() {
        final int buttonMargin = (int) ScreenUtils.dpToPixels(context, 10);
        final int buttonSize = (int) ScreenUtils.dpToPixels(context, 15);

        closeButton = new ImageButton(context);
        // A 15 dp square in the top-right corner, with a 10 dp margin on the top and sides.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.TOP | Gravity.RIGHT);
        params.setMargins(buttonMargin, buttonMargin, buttonMargin, 0);

        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setLayoutParams(params);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setVisibility(View.GONE);

        // show the close button after a short delay
        Handler handler = new Handler(Looper.getMainLooper());
        // The 1200 ms delay starts at construction, not when content loads.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        }, 1200);

        // If loading fails, the button still appears after the delay and stays clickable, just
        // without an image.
        ImageLoader.loadImage(context, "ic_close_button.png", new ImageCallback() {
            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                closeButton.setImageBitmap(bitmap);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This hides the whole view rather than removing it; GONE also frees its layout
                // space.
                VastWebView.this.setVisibility(View.GONE);
            }
        });

        this.addView(closeButton);
    }

    /**
     * The user defines what should happen when the webview has been clicked.
     */
    public interface ClickThroughCallback
    {
        /** This method will be called when a user clicks the webview */
        void onClickThrough();
    }

    /**
     * Simply handles the onclick event of the webview; This will run the parameter cb's
     * implementation of onClickThrough() when the user's touch on the webview ends.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setClickThroughUrl(final ClickThroughCallback cb) {
        // This replaces the touch-consuming listener from the constructor, since a view holds only
        // one OnTouchListener.
        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) { // clicked the webview
                    // Fires on every ACTION_UP, including the end of a drag; a null cb throws here
                    // at touch time, not when it is set.
                    cb.onClickThrough();
                }
                // Returning false hands the event on to the WebView's own touch handling.
                return false; // continue letting events flow
            }
        });
    }
}
