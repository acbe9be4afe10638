/*
 * Handles taps on the reboot row; the reboot itself waits for the confirmation dialog that the
 * activity opens.
 */
package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * Reboot row: asks for confirmation first.
 */
class CameraSettingActivity$28 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$28(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A selected row counts as locked and only shows the failure dialog.
        if (this.activity.rebootCameraRow.isSelected()) {
            this.activity.showOperationFailedDialog();
            return;
        }
        this.activity.showRebootDialog();
    }
}
