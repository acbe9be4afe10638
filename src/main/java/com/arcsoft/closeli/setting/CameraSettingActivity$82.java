package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel (or "got it") on the operation failed dialog: closes it and changes nothing.
 */
class CameraSettingActivity$82 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$82(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
    }
}
