/*
 * Closes the dialog, then sends value 1 as setting 31 through sendCommand; the reply reaches
 * applyResult in $96, which shows a success or failure toast.
 */
package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Reboot on the reboot dialog: sends the reboot command (setting 31).
 */
class CameraSettingActivity$72 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$72(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CameraSettingActivity.sendCommand(this.activity, 31, Integer.valueOf(1));
    }
}
