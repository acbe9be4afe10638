package com.arcsoft.closeli.setting;

import android.widget.CompoundButton;

/**
 * Status light switch: sends the new state as setting 22.
 */
class CameraSettingActivity$18 implements CompoundButton.OnCheckedChangeListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$18(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A locked row takes the switch back without sending anything.
        if (this.activity.ledItem.isSelected()) {
            this.activity.ledItem.setChecked(!isChecked, false);
            this.activity.showOperationFailedDialog();
            return;
        }
        CameraSettingActivity.sendCommand(this.activity, 22, Boolean.valueOf(isChecked));
    }
}
