package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Row tap in the record mode dialog: rows 0-2 stand for modes 1-3 (none, event, continuous).
 */
class CameraSettingActivity$5 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$5(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.recordModeLevel = which + 1;
    }
}
