/*
 * Resets the page's camera id, name, time zone and check state, hides the tips, then returns the
 * setup to its first step.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;

/** Adds another camera: the setup starts over from the first page. */
class AddNewClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    AddNewClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // An empty source id lets the next wait accept any camera not already on the list.
        this.page.sourceId = "";
        this.page.deviceName = null;
        this.page.timeZoneId = null;
        this.page.timeZoneSelected = false;
        this.page.checkResponded = false;
        this.page.setupTipsView.setVisibility(View.GONE);
        this.page.onStepChanged(SetupStep.Step_Prepare0);
    }
}
