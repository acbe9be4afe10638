package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * Tablet "more" button: opens the popup with reboot, remove videos and remove camera.
 */
class CameraSettingActivity$27 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$27(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CameraSettingActivity.showMorePopup(this.activity, view);
    }
}
