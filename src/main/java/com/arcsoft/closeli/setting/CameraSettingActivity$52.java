package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel on the video format restart warning: nothing is sent and the row shows the current format again.
 */
class CameraSettingActivity$52 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$52(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        if (this.activity.profile != null) {
            this.activity.hdVideoLevel = this.activity.profile.iHDVideo;
            this.activity.videoFormatItem.setChecked(this.activity.profile.iHDVideo == 1, false);
        }
    }
}
