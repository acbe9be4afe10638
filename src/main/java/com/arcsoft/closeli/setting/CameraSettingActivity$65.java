package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Row tap in the video format dialog: the row is the level (0 SD, 1 HD, 2 Auto).
 */
class CameraSettingActivity$65 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$65(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.hdVideoLevel = which;
    }
}
