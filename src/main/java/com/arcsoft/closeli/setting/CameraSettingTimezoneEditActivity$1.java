package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * The title bar closes the screen without choosing a time zone.
 */
class CameraSettingTimezoneEditActivity$1 implements View.OnClickListener {
    final CameraSettingTimezoneEditActivity activity;

    CameraSettingTimezoneEditActivity$1(CameraSettingTimezoneEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
