/*
 * Fills the page with a WebView that loads the store_url string resource, so the store is browsed
 * inside the drawer screen.
 */
package com.arcsoft.closeli.fragment;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.closeli.cotcloud.aws.R;

/** The store page: the shop's web page (store_url) inside the app. */
public class SimplicamStoreFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "simplicam_store";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_store;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        WebView webView = new WebView(getActivity());
        // A plain WebViewClient makes link taps load in this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The match_parent parameters let the web view take the whole content column.
        content.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl(getString(R.string.store_url));
    }
}
