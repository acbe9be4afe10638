package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel on the rotate restart warning: the switch goes back and nothing is sent.
 */
class CameraSettingActivity$66 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$66(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        this.activity.rotateCanvasItem.setChecked(!this.activity.rotateCanvasItem.isChecked(), false);
    }
}
