/*
 * Opens CameraSettingMonitorActivity for this camera, passing its source id as the src extra.
 * startActivity is used, so no result comes back to this screen.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

class CameraSettingActivity$46 implements android.view.View.OnClickListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$46(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, CameraSettingMonitorActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
        this.activity.startActivity(intent);
    }
}
