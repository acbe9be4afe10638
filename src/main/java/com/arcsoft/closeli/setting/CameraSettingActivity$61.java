package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * OK on the video quality dialog: sends the chosen quality name (setting 21) unless it is the current one.
 */
class CameraSettingActivity$61 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$61(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialog = null;
        String quality = CameraSettingActivity$96.qualityName(this.activity.videoQualityLevel);
        if (this.activity.profile != null && quality != null
                && !quality.equalsIgnoreCase(this.activity.profile.sVideoQuality)) {
            CameraSettingActivity.sendCommand(this.activity, 21, quality);
        }
    }
}
