package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel on the "profile could not be loaded" dialog: leaves the settings screen.
 */
class CameraSettingActivity$47 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$47(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        this.activity.finish();
    }
}
