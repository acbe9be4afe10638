package com.arcsoft.closeli.setting;

import android.widget.CompoundButton;

/**
 * Public share switch: on asks first and then shares ($84); off stops the public share in the background ($24$1).
 */
class CameraSettingActivity$24 implements CompoundButton.OnCheckedChangeListener {
    final CameraSettingActivity activity;

    CameraSettingActivity$24(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A locked row takes the switch back without sending anything.
        if (this.activity.sharePublicItem.isSelected()) {
            this.activity.sharePublicItem.setChecked(!isChecked, false);
            this.activity.showOperationFailedDialog();
            return;
        }
        if (isChecked) {
            this.activity.showSharePublicDialog();
        } else {
            this.activity.showProgress();
            new CameraSettingActivity$24$1(this).execute(new Void[0]);
        }
    }
}
