package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel (or "got it") on the remove recorded videos dialog: closes it and changes nothing.
 */
class CameraSettingActivity$68 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$68(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
    }
}
