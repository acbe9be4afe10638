package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Row tap in the install mode dialog: rows 0-1 stand for positions 1 (ceiling) and 2 (wall).
 */
class CameraSettingActivity$102 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$102(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.installPosLevel = which + 1;
    }
}
