/*
 * Reacts to a setting result by closing the device dialog, if one is open, and then showing the
 * update dialog; the bundle goes unread.
 */
package com.arcsoft.closeli.setting;

import android.os.Bundle;

/**
 * Result of the private share dialog: the dialog is closed and forgotten.
 */
class CameraSettingActivity$23$1 implements SettingResultListener {
    final CameraSettingActivity$23 clickListener;

    CameraSettingActivity$23$1(CameraSettingActivity$23 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(Bundle bundle) {
        CameraSettingActivity activity = this.clickListener.activity;
        if (activity.deviceDialog != null) {
            activity.deviceDialog.dismissDialog();
            // Both references are cleared so that neither keeps pointing at the dismissed dialog.
            activity.deviceDialog = null;
            activity.currentDialog = null;
        }
        activity.showUpdateDialog();
    }
}
