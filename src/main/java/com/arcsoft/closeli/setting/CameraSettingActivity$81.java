package com.arcsoft.closeli.setting;

import android.widget.CompoundButton;

/**
 * Cloud recording switch: sends 1 (on) or 0 (off) as setting 24.
 */
class CameraSettingActivity$81 implements CompoundButton.OnCheckedChangeListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$81(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A locked row takes the switch back without sending anything.
        if (this.activity.cloudRecordingItem.isSelected()) {
            this.activity.cloudRecordingItem.setChecked(!isChecked, false);
            this.activity.showOperationFailedDialog();
            return;
        }
        CameraSettingActivity.sendCommand(this.activity, 24, Integer.valueOf(isChecked ? 1 : 0));
    }
}
