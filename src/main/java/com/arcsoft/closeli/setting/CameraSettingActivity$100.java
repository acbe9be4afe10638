package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel (or "got it") on the install mode dialog: closes it and changes nothing.
 */
class CameraSettingActivity$100 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$100(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
    }
}
