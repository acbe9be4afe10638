package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * Fisheye install mode row: opens the ceiling / wall choice.
 */
class CameraSettingActivity$32 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$32(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showInstallModeDialog();
    }
}
