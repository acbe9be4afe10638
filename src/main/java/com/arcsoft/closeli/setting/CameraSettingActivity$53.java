package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the video format restart warning: sends the chosen level as setting 30.
 */
class CameraSettingActivity$53 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$53(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        CameraSettingActivity.sendCommand(this.activity, 30, Integer.valueOf(this.activity.hdVideoLevel));
    }
}
