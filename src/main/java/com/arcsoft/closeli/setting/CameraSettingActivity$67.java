package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the rotate restart warning: sends 180 when the switch is on, otherwise 0, as setting 23.
 */
class CameraSettingActivity$67 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$67(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        CameraSettingActivity.sendCommand(this.activity, 23,
                Integer.valueOf(this.activity.rotateCanvasItem.isChecked() ? 180 : 0));
    }
}
