/*
 * Dismisses the dialog and nothing else: no command is sent and no activity field, including
 * dialog, is changed.
 */
package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel on the reboot dialog: closes it.
 */
class CameraSettingActivity$73 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$73(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
