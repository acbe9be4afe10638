package com.arcsoft.closeli.discovery;

import android.view.View;

/** The camera made no sound on seeing the QR code: the tips for that. */
class NoSoundClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    NoSoundClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.updateScanState(SetupResult.NoSound);
    }
}
