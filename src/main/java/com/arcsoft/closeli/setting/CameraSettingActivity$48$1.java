package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.AppConfig;
import com.closeli.cotcloud.aws.R;

/**
 * Posted by the power switch while its row is locked: the switch goes back to its old state and
 * the "operation failed" dialog explains why.
 */
class CameraSettingActivity$48$1 implements Runnable {
    final CameraSettingActivity$48 listener;
    final boolean isChecked;

    CameraSettingActivity$48$1(CameraSettingActivity$48 listener, boolean isChecked) {
        this.listener = listener;
        this.isChecked = isChecked;
    }

    @Override
    public void run() {
        CameraSettingActivity activity = this.listener.activity;
        activity.cameraSwitchItem.setChecked(!this.isChecked, false);
        if (AppConfig.showCameraOnOffTitle) {
            activity.cameraSwitchItem.setTitleText(activity.getString(!this.isChecked ? R.string.setting_camera_on : R.string.setting_camera_off));
        }
        activity.showOperationFailedDialog();
    }
}
