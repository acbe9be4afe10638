/*
 * Handles taps on the remove camera row; removal waits for the confirmation dialog that the
 * activity opens.
 */
package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * Remove camera row: asks for confirmation first.
 */
class CameraSettingActivity$29 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$29(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // On a selected, locked row the tap only shows the failure dialog.
        if (this.activity.removeCameraRow.isSelected()) {
            this.activity.showOperationFailedDialog();
            return;
        }
        this.activity.showRemoveCameraDialog();
    }
}
