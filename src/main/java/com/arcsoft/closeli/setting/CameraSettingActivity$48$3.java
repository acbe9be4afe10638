/*
 * Backs out of a power change at the schedule warning: nothing is sent and the switch returns to
 * its previous state.
 */
package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

import com.closeli.cotcloud.aws.R;

/**
 * Cancel on the schedule warning: nothing is sent and the power switch goes back.
 */
class CameraSettingActivity$48$3 implements DialogInterface.OnClickListener {
    final CameraSettingActivity$48 listener;
    final boolean isChecked;

    CameraSettingActivity$48$3(CameraSettingActivity$48 listener, boolean isChecked) {
        this.listener = listener;
        this.isChecked = isChecked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CameraSettingActivity activity = this.listener.activity;
        activity.cameraSwitchItem.setChecked(!this.isChecked, false);
        // The title follows the restored state, so a cancelled turn-on shows the camera-off text;
        // here it is set without checking showCameraOnOffTitle.
        activity.cameraSwitchItem.setTitleText(activity.getString(!this.isChecked ? R.string.setting_camera_on : R.string.setting_camera_off));
    }
}
