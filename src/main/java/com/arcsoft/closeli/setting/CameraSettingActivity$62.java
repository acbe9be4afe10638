package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Row tap in the video quality dialog: rows list High, Medium, Low, so row 0 is level 3.
 */
class CameraSettingActivity$62 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$62(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.videoQualityLevel = 3 - which;
    }
}
