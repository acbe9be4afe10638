package com.arcsoft.closeli;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Puts the loaded page's own title in the title bar unless the caller asked to keep its title.
 */
public class WebViewActivityChromeClient extends WebChromeClient {
    private final WebViewActivity activity;

    public WebViewActivityChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (activity.changeTitle && !TextUtils.isEmpty(title) && activity.titleView != null) {
            activity.titleView.setText(title);
        }
    }
}
