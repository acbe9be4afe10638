/*
 * Click handler that closes the Wi-Fi change tips and drops the activity's reference to that
 * dialog.
 */
package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the Wi-Fi change tips: closes them.
 */
class CameraSettingActivity$99 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$99(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // tipDialog is the same field the camera sound warning buttons clear.
        this.activity.tipDialog = null;
    }
}
