package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel on the camera sound warning: the sound switch goes back on.
 */
class CameraSettingActivity$85 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$85(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.tipDialog = null;
        this.activity.cameraSoundItem.setChecked(true, false);
    }
}
