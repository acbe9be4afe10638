/*
 * Handles the WebView's load events for WebViewActivity: every link loads in the same view, and
 * the activity's loading view shows at each page start and hides at its finish.
 */
package com.arcsoft.closeli;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the page's WebView and shows the loading view while a page loads.
 */
public class WebViewActivityClient extends WebViewClient {
    private final WebViewActivity activity;

    public WebViewActivityClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true after loadUrl marks the navigation as handled here, so no other app is
        // asked to open it.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (activity.loadingView != null) {
            activity.loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.loadingView != null) {
            activity.loadingView.setVisibility(View.GONE);
        }
    }
}
