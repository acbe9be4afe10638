package com.arcsoft.closeli.ui;

/**
 * What a recordings page asks of its screen: open the plan screen, show or hide a loading dialog,
 * reload the pages. A screen overrides the requests it serves; the others do nothing there.
 */
public abstract class DvrCallback {

    public void onSubscribe() {
    }

    public void onLoadingChanged(boolean dialogShow, int textId) {
    }

    public void onReload() {
    }
}
