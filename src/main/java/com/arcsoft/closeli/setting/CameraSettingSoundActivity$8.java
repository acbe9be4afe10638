package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Continue on the sound-off question: setting 37 goes to the camera with 0 (sound off).
 */
class CameraSettingSoundActivity$8 implements DialogInterface.OnClickListener {
    final CameraSettingSoundActivity activity;

    CameraSettingSoundActivity$8(CameraSettingSoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.alertDialog = null;
        CameraSettingSoundActivity.access$3000(this.activity, 37, Integer.valueOf(0));
    }
}
