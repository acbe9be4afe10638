package com.arcsoft.closeli.discovery;

import android.view.View;

/** Try again after a timeout: back to pressing the camera's button. */
class TimeoutResetClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    TimeoutResetClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.setupTipsView.setVisibility(View.GONE);
        this.page.onStepChanged(SetupStep.Step_Prepare1);
    }
}
