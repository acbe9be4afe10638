/*
 * Handles taps on the remove recorded videos row, which lead to a confirmation dialog rather than
 * removing anything directly.
 */
package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * Remove recorded videos row: asks for confirmation first.
 */
class CameraSettingActivity$25 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$25(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A selected row counts as locked and gets only the failure dialog.
        if (this.activity.removeRecordedVideoRow.isSelected()) {
            this.activity.showOperationFailedDialog();
            return;
        }
        this.activity.showRemoveRecordedVideoDialog();
    }
}
