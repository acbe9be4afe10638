/*
 * Closes the notice and clears the activity's dialog reference, then calls requestSetting(true),
 * the same call $79 makes; $80 passes false instead.
 */
package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the cancel-subscription notice: removes the camera.
 */
class CameraSettingActivity$78 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$78(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        this.activity.requestSetting(true);
    }
}
