package com.arcsoft.closeli.setting;

import android.view.View;

/**
 * The title bar leaves the screen the way the back key does: the sound state goes back to the
 * caller first.
 */
class CameraSettingSoundActivity$1 implements View.OnClickListener {
    final CameraSettingSoundActivity activity;

    CameraSettingSoundActivity$1(CameraSettingSoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.returnResult();
        this.activity.finish();
    }
}
