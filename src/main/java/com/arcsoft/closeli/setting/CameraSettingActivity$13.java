package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * Video format row in its Auto style: opens the HD / SD / Auto choice.
 */
class CameraSettingActivity$13 implements View.OnClickListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$13(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.videoFormatItem.isSelected()) {
            this.activity.showOperationFailedDialog();
            return;
        }
        this.activity.showHdVideoDialog();
    }
}
