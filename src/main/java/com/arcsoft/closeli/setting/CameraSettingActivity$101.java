package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the install mode dialog: sends the chosen position (setting 33) unless it is the current one.
 */
class CameraSettingActivity$101 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$101(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        if (this.activity.profile != null
                && this.activity.installPosLevel != this.activity.profile.iFisheyeInstallPos) {
            CameraSettingActivity.sendCommand(this.activity, 33, Integer.valueOf(this.activity.installPosLevel));
        }
    }
}
