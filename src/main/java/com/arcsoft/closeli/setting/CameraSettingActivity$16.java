package com.arcsoft.closeli.setting;

import android.widget.CompoundButton;

/**
 * Camera sound switch: on is sent at once (setting 37 with 1); off asks first, since sound alerts stop with it.
 */
class CameraSettingActivity$16 implements CompoundButton.OnCheckedChangeListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$16(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A locked row takes the switch back without sending anything.
        if (this.activity.cameraSoundItem.isSelected()) {
            this.activity.cameraSoundItem.setChecked(!isChecked, false);
            this.activity.showOperationFailedDialog();
            return;
        }
        if (isChecked) {
            CameraSettingActivity.sendCommand(this.activity, 37, Integer.valueOf(1));
        } else {
            this.activity.showSoundOffDialog();
        }
    }
}
