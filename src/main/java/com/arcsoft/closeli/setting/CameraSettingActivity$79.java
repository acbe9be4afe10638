package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the web subscription question: removes the camera together with its subscription.
 */
class CameraSettingActivity$79 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$79(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        this.activity.requestSetting(true);
    }
}
