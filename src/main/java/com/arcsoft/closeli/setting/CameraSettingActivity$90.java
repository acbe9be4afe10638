package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * "Later" on the firmware update prompt: closes it; the prompt stays marked as shown.
 */
class CameraSettingActivity$90 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$90(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.updateDialog = null;
    }
}
