package com.arcsoft.closeli.setting;

import android.widget.CompoundButton;

/**
 * Rotate switch: a change goes through the restart warning before it is sent.
 */
class CameraSettingActivity$20 implements CompoundButton.OnCheckedChangeListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$20(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A locked row takes the switch back without sending anything.
        if (this.activity.rotateCanvasItem.isSelected()) {
            this.activity.rotateCanvasItem.setChecked(!isChecked, false);
            this.activity.showOperationFailedDialog();
            return;
        }
        this.activity.showRotateRestartDialog();
    }
}
