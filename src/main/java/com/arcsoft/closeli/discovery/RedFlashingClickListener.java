package com.arcsoft.closeli.discovery;

import android.view.View;

/** The camera's light flashes red quickly: it did not get through, so the wait ends on the timeout panel. */
class RedFlashingClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    RedFlashingClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.isCameraReady = false;
        this.page.handler.removeMessages(4);
        if (this.page.backgroundTask != null) {
            this.page.backgroundTask.cancel(true);
            this.page.backgroundTask = null;
        }
        this.page.stopAllAnimations();
        this.page.updateScanState(SetupResult.Timeout);
    }
}
