/*
 * Hides the page's setup tips view on click and leaves the current step and page state as they
 * are.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;

/** Closes the tips over the pages. */
class CloseTipsClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    CloseTipsClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.setupTipsView.setVisibility(View.GONE);
    }
}
