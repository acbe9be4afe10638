/*
 * Applies an image-rotation result: it closes any open dialog, stores RotateImageAngle in the
 * profile when present, then refreshes the rotate subtitle and shows the update dialog.
 */
package com.arcsoft.closeli.setting;

import android.os.Bundle;

class CameraSettingActivity$44 implements SettingResultListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$44(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Bundle bundle) {
        if (this.activity.currentDialog != null) {
            this.activity.currentDialog.dismiss();
            this.activity.currentDialog = null;
        }
        // A missing key yields -1 and leaves iCameraImageRotate unchanged. An angle of 0 is stored
        // like any other non-negative value.
        int iImageRotate = bundle.getInt("com.closeli.cotcloud.aws.RotateImageAngle", -1);
        if (iImageRotate >= 0) {
            this.activity.profile.iCameraImageRotate = iImageRotate;
        }
        CameraSettingActivity.updateRotateSubtitle(this.activity, this.activity.profile);
        this.activity.showUpdateDialog();
    }
}
