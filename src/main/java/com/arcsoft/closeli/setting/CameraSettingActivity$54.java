package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel on the HD switch restart warning: the switch goes back and nothing is sent.
 */
class CameraSettingActivity$54 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$54(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        this.activity.videoFormatItem.setChecked(!this.activity.videoFormatItem.isChecked(), false);
    }
}
