package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the public share warning: shares the camera publicly in the background ($84$1).
 */
class CameraSettingActivity$84 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$84(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        this.activity.showProgress();
        new CameraSettingActivity$84$1(this).execute(new Void[0]);
    }
}
