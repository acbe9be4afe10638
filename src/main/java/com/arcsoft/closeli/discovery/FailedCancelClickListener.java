/*
 * Finishes the setup activity at most once; the page's shared finishing flag stops a second tap,
 * or another path that already set it, from calling finish again.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;

/** Cancel on the failure panel: leaves the setup. */
class FailedCancelClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    FailedCancelClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (!this.page.finishing) {
            this.page.finishing = true;
            this.page.activity.finish();
        }
    }
}
