/*
 * Tests WebViewActivity with intents from page(), which carry a url and a title. The activity
 * loads the url into its WebView. It shows the given title, or the loading text until the page
 * reports a title of its own. It finishes on an empty url, on close, or on back when the WebView
 * has no history. The tests steer back presses through the WebView shadow's setCanGoBack.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * A null title is allowed; the activity then shows R.string.loading in the title view.
     */
    private static Intent page(String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("com.closeli.cotcloud.aws..url", url);
        intent.putExtra("com.closeli.cotcloud.aws..title", title);
        return intent;
    }

    @Test
    public void showsThePageWithItsTitleAndBackWalksHistory() {
        ActivityController<WebViewActivity> controller =
                Robolectric.buildActivity(WebViewActivity.class, page("http://localhost/help", "Help")).setup();
        WebViewActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.eula_wv_view);
        assertEquals("http://localhost/help", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Help", ((TextView) activity.findViewById(R.id.eula_tv_back_logo)).getText().toString());

        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        // With history, back calls goBack once and keeps the activity open; once
        // setCanGoBack(false) is set, the same back press finishes it.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyUrlFinishesAtOnce() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, page("", "Help")).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeFinishesAndPageTitleReplacesTheLoadingText() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, page("http://localhost/a", null)).setup().get();
        TextView title = activity.findViewById(R.id.eula_tv_back_logo);
        assertEquals(activity.getString(R.string.loading), title.getText().toString());
        WebView webView = activity.findViewById(R.id.eula_wv_view);
        // Calls the activity's WebChromeClient directly, as the WebView would when the page's
        // title arrives.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page title");
        assertEquals("Page title", title.getText().toString());

        activity.findViewById(R.id.eula_tv_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
