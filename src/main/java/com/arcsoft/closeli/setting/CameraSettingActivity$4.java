package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the record mode dialog: sends the chosen mode (setting 34) unless it is the current one.
 */
class CameraSettingActivity$4 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$4(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        if (this.activity.profile != null && this.activity.profile.cSDCard != null
                && this.activity.recordModeLevel != this.activity.profile.cSDCard.recordModel) {
            CameraSettingActivity.sendCommand(this.activity, 34, Integer.valueOf(this.activity.recordModeLevel));
        }
    }
}
