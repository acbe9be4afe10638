/*
 * Ends the setup activity on a click, at most once.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;

/** Leaves the setup. */
class QuitClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    QuitClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // The shared finishing flag makes repeated taps call finish() only once, and
        // PlaySoundRunnable stops when it is set.
        if (!this.page.finishing) {
            this.page.finishing = true;
            this.page.activity.finish();
        }
    }
}
