package com.arcsoft.closeli.setting;

import android.widget.CompoundButton;

/**
 * HD switch on the video format row: a change goes through the restart warning before it is sent.
 */
class CameraSettingActivity$12 implements CompoundButton.OnCheckedChangeListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$12(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A locked row takes the switch back without sending anything.
        if (this.activity.videoFormatItem.isSelected()) {
            this.activity.videoFormatItem.setChecked(!isChecked, false);
            this.activity.showOperationFailedDialog();
            return;
        }
        this.activity.hdVideoLevel = isChecked ? 1 : 0;
        this.activity.showRestartWarningDialog();
    }
}
