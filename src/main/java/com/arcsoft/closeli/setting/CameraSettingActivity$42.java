/*
 * Handles taps on the rotate row when it is shown in its dialog style, opening the activity's
 * rotation dialog.
 */
package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * Rotate row in its dialog style: opens the rotation dialog.
 */
class CameraSettingActivity$42 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$42(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A selected row counts as locked, so only the failure dialog shows.
        if (this.activity.rotateCanvasItem.isSelected()) {
            this.activity.showOperationFailedDialog();
            return;
        }
        this.activity.showRotateDialog();
    }
}
