package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the HD switch restart warning: sends HD on (1) or off (0) as setting 30.
 */
class CameraSettingActivity$55 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$55(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        this.activity.hdVideoLevel = this.activity.videoFormatItem.isChecked() ? 1 : 0;
        CameraSettingActivity.sendCommand(this.activity, 30, Integer.valueOf(this.activity.hdVideoLevel));
    }
}
