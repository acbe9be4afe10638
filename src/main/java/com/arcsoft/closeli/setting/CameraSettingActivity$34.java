package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * SD-card record mode row: opens the none / event / continuous choice.
 */
class CameraSettingActivity$34 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$34(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showRecordModeDialog();
    }
}
