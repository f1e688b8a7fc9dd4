/*
 * Adds no behavior to WebView: the three constructors pass their arguments straight through, so
 * the view can be made in code or inflated from a layout, with or without a default style
 * attribute.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that WebActivity shows its wall in; WebActivity shows the loading progress itself.
 */
public class ProgressWebView extends WebView {

    public ProgressWebView(Context context) {
        super(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
