package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the night mode dialog: sends the chosen mode (setting 20) unless it is the current one.
 */
class CameraSettingActivity$57 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$57(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        if (this.activity.profile != null
                && this.activity.nightVisionLevel != this.activity.profile.iNightVision) {
            CameraSettingActivity.sendCommand(this.activity, 20, Integer.valueOf(this.activity.nightVisionLevel));
        }
    }
}
