package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * "Got it" on the failure dialog closes it.
 */
class CameraSettingSoundActivity$6 implements DialogInterface.OnClickListener {
    final CameraSettingSoundActivity activity;

    CameraSettingSoundActivity$6(CameraSettingSoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.alertDialog = null;
    }
}
