package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel on the public share warning: the switch goes back off.
 */
class CameraSettingActivity$83 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$83(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        this.activity.sharePublicItem.setChecked(false, false);
    }
}
