/*
 * A plain WebView subclass with constructors for code and for layout inflation; it adds no
 * behaviour.
 */
package com.zalverel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView for article content.
 */
public class MLWebView extends WebView {

    public MLWebView(Context context) {
        super(context);
    }

    public MLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
