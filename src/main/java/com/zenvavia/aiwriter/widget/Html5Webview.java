/*
 * Configures the inherited WebView once, in the constructor, and adds no other behaviour.
 */
package com.zenvavia.aiwriter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for the app's web pages: JavaScript and DOM storage on, links open inside the view.
 */
public class Html5Webview extends WebView {

    public Html5Webview(Context context) {
        this(context, null);
    }

    public Html5Webview(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays a page out at its declared width and zooms out
        // until it fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient makes navigations load in this view instead of being handed to
        // another app.
        setWebViewClient(new WebViewClient());
    }
}
