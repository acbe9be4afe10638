/*
 * Listens to the alarm buzzer switch and sends each accepted change to the camera as setting 32
 * with the new boolean state.
 */
package com.arcsoft.closeli.setting;

import android.widget.CompoundButton;
import com.arcsoft.closeli.widget.SettingItemView;
import com.closeli.cotcloud.aws.R;

/**
 * Alarm buzzer switch: sends the new state as setting 32.
 */
class CameraSettingActivity$45 implements CompoundButton.OnCheckedChangeListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$45(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The buzzer row is found by its id, and its selected state marks it as locked.
        SettingItemView buzzerItem = (SettingItemView) this.activity.findViewById(R.id.camera_setting_siv_buzzer);
        if (buzzerItem.isSelected()) {
            // Setting it to the opposite of isChecked restores the old state, with false passed as
            // in the other switch listeners, and nothing reaches the camera.
            buzzerItem.setChecked(!isChecked, false);
            this.activity.showOperationFailedDialog();
            return;
        }
        CameraSettingActivity.sendCommand(this.activity, 32, Boolean.valueOf(isChecked));
    }
}
