package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * Back arrow in the title bar: closes the settings screen.
 */
class CameraSettingActivity$1 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$1(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
