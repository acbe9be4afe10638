package com.arcsoft.closeli.setting;

import android.widget.CompoundButton;

/**
 * The camera sound switch. A restricted row (selected) sends nothing: the switch goes back and the
 * failure dialog shows. Turning the sound on sends setting 37 with 1 at once; turning it off asks
 * first (showOffConfirmDialog), and only its Continue button sends 0.
 */
class CameraSettingSoundActivity$3 implements CompoundButton.OnCheckedChangeListener {
    final CameraSettingSoundActivity activity;

    CameraSettingSoundActivity$3(CameraSettingSoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (this.activity.soundItem.isSelected()) {
            this.activity.soundItem.setChecked(!checked, false);
            this.activity.showFailedDialog();
            return;
        }
        if (checked) {
            CameraSettingSoundActivity.access$3000(this.activity, 37, Integer.valueOf(1));
        } else {
            this.activity.showOffConfirmDialog();
        }
    }
}
