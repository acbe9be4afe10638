/*
 * Reacts to a night-vision settings result by first closing any open dialog, then merging up to
 * four returned values into the shared profile.
 */
package com.arcsoft.closeli.setting;

import android.os.Bundle;

/**
 * Applies a night-vision result to the cached profile, then passes the profile to updateNightVisionSubtitle and
 * shows the update dialog.
 */
class CameraSettingActivity$43 implements SettingResultListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$43(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Bundle bundle) {
        // currentDialog is set to null after dismissing so later code does not dismiss the same
        // dialog again.
        if (this.activity.currentDialog != null) {
            this.activity.currentDialog.dismiss();
            this.activity.currentDialog = null;
        }
        // Each key defaults to -1 when missing, and only values of 0 or more are copied. For
        // example, a bundle holding only NightVisionStatus=2 sets iNightVision to 2 and leaves the
        // three sensitivity fields as they were.
        int nIr = bundle.getInt("com.closeli.cotcloud.aws.NightVisionStatus", -1);
        int nIr_open = bundle.getInt("com.closeli.cotcloud.aws.NightVisionSensitivityOpen", -1);
        int nIr_close = bundle.getInt("com.closeli.cotcloud.aws.NightVisionSensitivityClose", -1);
        int nIr_level = bundle.getInt("com.closeli.cotcloud.aws.SensitivityLevel", -1);
        if (nIr >= 0) {
            this.activity.profile.iNightVision = nIr;
        }
        if (nIr_open >= 0) {
            this.activity.profile.iNightVisionSensitivity_Open = nIr_open;
        }
        if (nIr_close >= 0) {
            this.activity.profile.iNightVisionSensitivity_Close = nIr_close;
        }
        if (nIr_level >= 0) {
            this.activity.profile.iNightVisionSensitivity_Level = nIr_level;
        }
        // The subtitle is rebuilt from the merged profile, so it shows new and kept values
        // together.
        CameraSettingActivity.updateNightVisionSubtitle(this.activity, this.activity.profile);
        this.activity.showUpdateDialog();
    }
}
