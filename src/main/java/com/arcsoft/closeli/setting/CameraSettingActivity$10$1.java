package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

/**
 * Result of the face dialog: the dialog is forgotten and the face row summary is rebuilt. A failed
 * save shows a toast.
 */
class CameraSettingActivity$10$1 implements FaceSettingListener {
    final CameraSettingActivity$10 clickListener;

    CameraSettingActivity$10$1(CameraSettingActivity$10 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFaceSetting(boolean result) {
        CameraSettingActivity activity = this.clickListener.activity;
        if (activity.currentDialog == activity.alertDialog) {
            activity.currentDialog = null;
        }
        activity.alertDialog = null;
        if (!result) {
            AppUtils.showToast(activity, R.string.setting_failed);
        }
        activity.updateFaceSummary();
    }
}
