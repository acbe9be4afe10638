package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Row tap in the night mode dialog: the row is the mode (0 off, 1 on, 2 auto).
 */
class CameraSettingActivity$58 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$58(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.nightVisionLevel = which;
    }
}
