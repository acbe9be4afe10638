package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * "Keep it" on the web subscription question: removes the camera and keeps the subscription.
 */
class CameraSettingActivity$80 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$80(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        this.activity.requestSetting(false);
    }
}
