/*
 * Handles taps on the video quality row and opens the activity's quality dialog.
 */
package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * Video quality row: opens the High / Medium / Low choice.
 */
class CameraSettingActivity$14 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$14(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A selected row counts as locked, so the tap shows the failure dialog and opens nothing.
        if (this.activity.videoQualityItem.isSelected()) {
            this.activity.showOperationFailedDialog();
            return;
        }
        this.activity.showVideoQualityDialog();
    }
}
