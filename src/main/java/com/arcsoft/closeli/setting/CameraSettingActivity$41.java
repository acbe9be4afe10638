package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * Night mode row on cameras with night-vision sensitivity: opens the night-vision dialog.
 */
class CameraSettingActivity$41 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$41(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.nightModeItem.isSelected()) {
            this.activity.showOperationFailedDialog();
            return;
        }
        this.activity.showNightVisionDialog();
    }
}
