package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Continue on the camera sound warning: turns the camera sound off (setting 37 with 0).
 */
class CameraSettingActivity$86 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$86(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.tipDialog = null;
        CameraSettingActivity.sendCommand(this.activity, 37, Integer.valueOf(0));
    }
}
