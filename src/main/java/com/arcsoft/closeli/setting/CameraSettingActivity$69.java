package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the remove recorded videos dialog: asks the cloud to remove this camera's recordings.
 */
class CameraSettingActivity$69 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$69(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        this.activity.requestCameraStatus();
    }
}
