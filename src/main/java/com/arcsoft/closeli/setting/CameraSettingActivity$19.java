/*
 * Handles taps on the night mode row by asking the activity to open its night mode dialog.
 */
package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * Night mode row: opens the Off / On / Auto choice.
 */
class CameraSettingActivity$19 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$19(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A selected row is treated as locked, and only the failure dialog appears.
        if (this.activity.nightModeItem.isSelected()) {
            this.activity.showOperationFailedDialog();
            return;
        }
        this.activity.showNightModeDialog();
    }
}
