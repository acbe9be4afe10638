package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel on the sound-off question: nothing is sent and the switch shows on again.
 */
class CameraSettingSoundActivity$7 implements DialogInterface.OnClickListener {
    final CameraSettingSoundActivity activity;

    CameraSettingSoundActivity$7(CameraSettingSoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.soundItem.setChecked(true, false);
        dialog.dismiss();
        this.activity.alertDialog = null;
    }
}
