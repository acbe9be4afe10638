package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the "profile could not be loaded" dialog: loads the profile again.
 */
class CameraSettingActivity$49 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$49(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        this.activity.loadProfile();
    }
}
