package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel (or "got it") on the remove camera dialog: closes it and changes nothing.
 */
class CameraSettingActivity$74 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$74(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
    }
}
