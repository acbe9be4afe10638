package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the remove camera dialog. A camera with a running subscription first asks about the subscription; otherwise it is removed from the account.
 */
class CameraSettingActivity$75 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$75(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        if (this.activity.camera.getPurchaseSource() > 0 && !this.activity.camera.isServiceRequired()) {
            this.activity.showCancelRemoveDialog();
        } else {
            this.activity.requestSetting(true);
        }
    }
}
