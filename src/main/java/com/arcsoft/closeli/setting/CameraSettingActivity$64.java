package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the video format dialog: a new level goes through the restart warning before it is sent.
 */
class CameraSettingActivity$64 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$64(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        if (this.activity.profile != null && this.activity.hdVideoLevel != this.activity.profile.iHDVideo) {
            this.activity.showRestartDialog();
        }
    }
}
