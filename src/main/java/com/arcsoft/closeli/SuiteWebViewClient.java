package com.arcsoft.closeli;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The smart-suite page's web client: links open inside the page, and the loading view shows from
 * a page's start until it has finished.
 */
class SuiteWebViewClient extends WebViewClient {
    final SmartSuiteSettingsActivity activity;

    SuiteWebViewClient(SmartSuiteSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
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
